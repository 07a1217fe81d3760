/*
 * Collects one day's kiosk items in insertion order. addKioskware appends without checking for
 * duplicates, and getKioskwaren returns the held list itself.
 */
package com.daldevel.mensamax.objectClasses;

import java.util.ArrayList;
import java.util.Date;

public class KioskTag {
	
	private Date datum;
	private ArrayList<Kioskware> kioskwaren;
	

	
	/* Getter / Setter */
	public KioskTag(Date datum){
		this.datum = datum;
		kioskwaren = new ArrayList<Kioskware>();
	}
	
	public Date getDatum() {
		return datum;
	}

	public ArrayList<Kioskware> getKioskwaren() {
		return kioskwaren;
	}

	public void addKioskware(Kioskware kw) {
		kioskwaren.add(kw);		
	}
	
	
	
}
