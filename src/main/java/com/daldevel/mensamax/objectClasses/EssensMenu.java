/*
 * Holds one orderable menu of a day: its group, ordered quantity, price text, rating and dishes,
 * sorted by dish type. After construction only the quantity and RF can change.
 * getBewertungsDrawableResID maps the rating to one of eleven rating-bar images in half-star
 * steps.
 */
package com.daldevel.mensamax.objectClasses;

import com.daldevel.mensamax.R;

import java.io.Serializable;
import java.util.Date;
import java.util.SortedMap;

public class EssensMenu implements Serializable {
	
	private int id;
	private String menugruppe;
	private int menuegruppeid;
	private int RF;
	private int bestellMenge;
	private String preis;
	private int bestellID;
	private float wertung;
	private int anzahlBewertung;
	private boolean bestellbar;
	private Date datum;
	private SortedMap<Speise.SPEISEART, Speise> speisen;

	
	
	/* Getter / Setter */
	public int getRF() {
		return RF;
	}

	/**
	 * Takes an Integer and unboxes it, so passing null throws a NullPointerException.
	 */
	public void setRF(Integer rF) {
		RF = rF;
	}

	public EssensMenu(int id, String menugruppe, int menuegruppeid, int rf, int bestellMenge, String preis, int bestellID, float wertung, int anzahlBewertung, boolean bestellbar, Date datum, SortedMap<Speise.SPEISEART,Speise> speisen){
		this.id = id;
		this.menugruppe = menugruppe;
		this.menuegruppeid = menuegruppeid;
		this.RF = rf;
		this.bestellMenge = bestellMenge;
		// A euro sign is appended here, so getPreis returns display text, for example "3,50"
		// becomes "3,50 €". Callers must not append the sign again.
		this.preis = preis + " €";
		this.bestellID = bestellID;
		this.wertung = wertung;
		this.anzahlBewertung = anzahlBewertung;
		this.bestellbar = bestellbar;
		this.datum = datum;
		this.speisen = speisen;
	}
	
	public int getId() {
		return id;
	}

	public String getMenugruppe() {
		return menugruppe;
	}

	public int getMenugruppeID() {
		return menuegruppeid;
	}
	
	public int getBestellMenge() {
		return bestellMenge;
	}

	public void setBestellMenge(int bestellMenge) {
		this.bestellMenge = bestellMenge;
	}

	public String getPreis() {
		return preis;
	}

	public int getBestellID() {
		return bestellID;
	}

	public int getAnzahlBewertung() {
		return anzahlBewertung;
	}
	
	/**
	 * Thresholds are exclusive and 10 apart. For example, 96 or more gives five stars, 90 gives
	 * 4.5, 80 gives 4, and 5 or less gives none.
	 */
	public int getBewertungsDrawableResID() {
		
		if(this.wertung > 95){
			return R.drawable.ratingbar5;
		}
		else if(this.wertung > 85){
			return R.drawable.ratingbar4_5;
		}
		else if(this.wertung > 75){
			return R.drawable.ratingbar4;
		}
		else if(this.wertung > 65){
			return R.drawable.ratingbar3_5;
		}
		else if(this.wertung > 55){
			return R.drawable.ratingbar3;
		}
		else if(this.wertung > 45){
			return R.drawable.ratingbar2_5;
		}
		else if(this.wertung > 35){
			return R.drawable.ratingbar2;
		}
		else if(this.wertung > 25){
			return R.drawable.ratingbar1_5;
		}
		else if(this.wertung > 15){
			return R.drawable.ratingbar1;
		}
		else if(this.wertung > 5){
			return R.drawable.ratingbar0_5;
		}
		else {
			return R.drawable.ratingbar0;
		}
	}

	public boolean isBestellbar() {
		return bestellbar;
	}

	public Date getDatum() {
		return datum;
	}

	public SortedMap<Speise.SPEISEART,Speise> getSpeisen() {
		return speisen;
	}



}
