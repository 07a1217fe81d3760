/*
 * Records one kiosk purchase: item, time, quantity, unit price and total, with no setters.
 */
package com.daldevel.mensamax.objectClasses;

import java.util.Date;

public class Kioskware {
	
	private int id;
	private String bezeichner;
	private Date zeit;
	private double anzahl;
	private double einzelpreis;
	private double gesamtpreis;
	

	
	/* Getter / Setter */
	public Kioskware(int id, String bezeichner, Date zeit, double anzahl, double einzelpreis){
		this.id = id;
		this.bezeichner = bezeichner;
		this.zeit = zeit;
		this.anzahl = anzahl;
		this.einzelpreis = einzelpreis;
		// The total is fixed at construction, for example quantity 2 at 1.50 gives 3.0.
		this.gesamtpreis = anzahl * einzelpreis;
	}
	
	public int getId() {
		return id;
	}

	public String getBezeichner() {
		return bezeichner;
	}

	public Date getZeit() {
		return zeit;
	}

	public double getAnzahl() {
		return anzahl;
	}

	public double getEinzelpreis() {
		return einzelpreis;
	}

	public double getGesamtpreis() {
		return gesamtpreis;
	}

}
