/*
 * Groups one day's menus by menu ID and keeps a second map holding only the ordered ones. addMenu
 * fills both maps, so ordered menus must be added through it for getBestellteMenugruppen to list
 * them.
 */
package com.daldevel.mensamax.objectClasses;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EssensTag {
	
	private Date datum;
	private boolean sperrtag;
	private String sperrVermerk;
	private int wochentagIndex; //2 = Montag; ... ; 7 = Samstag; 8 = Sonntag
	private LinkedTreeMap<Integer, EssensMenu> alleMenusDesTages;
	private LinkedTreeMap<Integer, EssensMenu> bestellteMenusDesTages;
	

	
	/* Getter / Setter */
	public EssensTag(Date datum, boolean sperrtag){
		this.datum = datum;
		this.sperrtag = sperrtag;
		this.alleMenusDesTages = new LinkedTreeMap<Integer, EssensMenu>();
		this.bestellteMenusDesTages = new LinkedTreeMap<Integer, EssensMenu>();
		Calendar cal = Calendar.getInstance(Locale.GERMANY);
		cal.setTime(datum);
		// DAY_OF_WEEK gives Sunday as 1, before Monday. Adding 7 makes Sunday 8, so it sorts after
		// Saturday.
		this.wochentagIndex = cal.get(Calendar.DAY_OF_WEEK);
		if(this.wochentagIndex == Calendar.SUNDAY){
			//wenn SONNTAG
			this.wochentagIndex = Calendar.SUNDAY + 7;
		}
		
	}
	
	public int getWochentagIndex() {
		return this.wochentagIndex;
	}

	public Date getDatum() {
		return datum;
	}

	public boolean isSperrtag() {
		return sperrtag;
	}
	
	public String getSperrVermerk() {
		return sperrVermerk;
	}

	public void setSperrVermerk(String sperrVermerk) {
		this.sperrVermerk = sperrVermerk;
	}

	public LinkedTreeMap<Integer, EssensMenu> getAlleMenusDesTages() {
		return alleMenusDesTages;
	}

	public LinkedTreeMap<Integer, EssensMenu> getBestellteMenusDesTages() {
		return bestellteMenusDesTages;
	}

	public void addMenu(EssensMenu menu) {
		alleMenusDesTages.put(menu.getId(), menu);
		// Only menus with a quantity above zero count as ordered; a repeated ID replaces the
		// earlier entry.
		if(menu.getBestellMenge()>0){
			this.bestellteMenusDesTages.put(menu.getId(), menu);
		}
	}
	
	/**
	 * Joins one line per ordered menu with newlines and no trailing break, for example "2x A" then
	 * "1x B". Returns an empty string when nothing is ordered.
	 */
	public String getBestellteMenugruppen(){
		String textAusgabe = "";
		for (EssensMenu mg : this.bestellteMenusDesTages.values()) {
            if(textAusgabe.length() > 0){
                textAusgabe += "\n" + mg.getBestellMenge() + "x " + mg.getMenugruppe();
            } else {
                textAusgabe += mg.getBestellMenge() + "x " + mg.getMenugruppe();
            }
        }
		return textAusgabe;
	}
	
}
