/*
 * Holds one user's permission flags and ordering limits, plus cancellation deadlines and order
 * settings keyed by integer group IDs. Setters and add methods fill the object, and the getters
 * return the held collections themselves rather than copies. setErlaubteFragments turns the
 * current read flags into an ordered array of labels taken from string resources. It must be
 * called after the flags are set, because it reads them only at that moment.
 */
package com.daldevel.mensamax.objectClasses;

import android.content.Context;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.objectClasses.Helper.Frist;
import com.daldevel.mensamax.objectClasses.Helper.MGrEinst;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public class Berechtigungen {
	
	private boolean speiseplanRead;
	private boolean speiseplanWrite;
	private boolean benutzerdatenRead;	
	private boolean aktuellerKontostandRead;
	private boolean voraussichtlicherKontostandRead;
	private boolean adressdatenRead;
	private boolean mitteilungenRead;
	private boolean kioskRead;
	private boolean mehrfachbestellungErlaubt;
	/**
	 * Defaults to 1 when never set.
	 */
	private int maxBestellAnzahl = 1;
	private boolean krankmeldungRead;
	/**
	 * Starts empty; setBerechtigteKlassen replaces the whole set instead of merging into it.
	 */
	private Set<String> berechtigteKlassen = new HashSet<>();
	/**
	 * Kept sorted by group ID; addAbbestellfristen overwrites any existing entry for the same ID.
	 */
	private TreeMap<Integer, Frist> abbestellfristen = new TreeMap<>();
	/**
	 * Also defaults to 1.
	 */
	private int maxAnzahlWochen = 1;
	private boolean ShowRating;
	/**
	 * Kept sorted by ID; AddBestelleinstellungen overwrites any existing entry for the same ID.
	 */
	private TreeMap<Integer,MGrEinst> bestelleinstellungen = new TreeMap<>();
	/**
	 * Stays null until setErlaubteFragments runs.
	 */
	private String[] erlaubteFragmente;
	
	/* Getter / Setter */
	public boolean isSpeiseplanRead() {
		return speiseplanRead;
	}
	public void setSpeiseplanRead(boolean speiseplanRead) {
		this.speiseplanRead = speiseplanRead;
	}
	public boolean isSpeiseplanWrite() {
		return speiseplanWrite;
	}
	public void setSpeiseplanWrite(boolean speiseplanWrite) {
		this.speiseplanWrite = speiseplanWrite;
	}
	/**
	 * Returns the same flag as isSpeiseplanWrite.
	 */
	public boolean getSpeiseplanWrite() {
		return speiseplanWrite;
	}
	public boolean isBenutzerdatenRead() {
		return benutzerdatenRead;
	}
	public void setBenutzerdatenRead(boolean benutzerdaten) {
		this.benutzerdatenRead = benutzerdaten;
	}
	public boolean isAktuellerKontostandRead() {
		return aktuellerKontostandRead;
	}
	public void setAktuellerKontostandRead(boolean aktuellerKontostand) {
		this.aktuellerKontostandRead = aktuellerKontostand;
	}
	public boolean isVoraussichtlicherKontostandRead() {
		return voraussichtlicherKontostandRead;
	}
	public void setVoraussichtlicherKontostandRead(boolean voraussichtlicherKontostand) {
		this.voraussichtlicherKontostandRead = voraussichtlicherKontostand;
	}
	public boolean isAdressdatenRead() {
		return adressdatenRead;
	}
	public void setAdressdatenRead(boolean adressdaten) {
		this.adressdatenRead = adressdaten;
	}
	public boolean isMitteilungenRead() {
		return mitteilungenRead;
	}
	public void setMitteilungenRead(boolean mitteilungen) {
		this.mitteilungenRead = mitteilungen;
	}
	public boolean isKioskRead() {
		return kioskRead;
	}
	public void setKioskRead(boolean kiosk) {
		this.kioskRead = kiosk;
	}
	public boolean isMehrfachbestellungErlaubt() {
		return mehrfachbestellungErlaubt;
	}
	public void setMehrfachbestellungErlaubt(boolean mehrfachbestellungErlaubt) {
		this.mehrfachbestellungErlaubt = mehrfachbestellungErlaubt;
	}
	public int getMaxBestellAnzahl() {
		return maxBestellAnzahl;
	}
	public void setMaxBestellAnzahl(int maxBestellAnzahl) {
		this.maxBestellAnzahl = maxBestellAnzahl;
	}
	public boolean isKrankmeldungRead() {
		return krankmeldungRead;
	}
	public void setKrankmeldungRead(boolean krankmeldungRead) {
		this.krankmeldungRead = krankmeldungRead;
	}
	public Set<String> getBerechtigteKlassen() {
		return berechtigteKlassen;
	}
	public void setBerechtigteKlassen(Set<String> berechtigteKlassen) {
		this.berechtigteKlassen = berechtigteKlassen;
	}
	public TreeMap<Integer, Frist> getAbbestellfristen() {
		return abbestellfristen;
	}
	public void addAbbestellfristen(int gruppeID, Frist frist) {
		this.abbestellfristen.put(gruppeID, frist);
	}
	public TreeMap<Integer, MGrEinst> getBestelleinstellungen() {
		return bestelleinstellungen;
	}
	public void AddBestelleinstellungen(int MGrID, MGrEinst mGrEinst) {
		this.bestelleinstellungen.put(MGrID, mGrEinst);
	}		
	public int getMaxAnzahlWochen() {
		return maxAnzahlWochen;
	}
	public void setMaxAnzahlWochen(int maxAnzahlWochen) {
		this.maxAnzahlWochen = maxAnzahlWochen;
	}

	public void setShowRating(boolean showRating) {
		ShowRating = showRating;
	}
	
	public boolean getShowRating() {
		return ShowRating;
	}
	
	public String[] getErlaubteFragmente() {
		return erlaubteFragmente;
	}
	
	public void setErlaubteFragments(Context context){
		// Ten slots exceed the most entries this method can add, which is seven.
		String[] tempArray = new String[10];
		int i = 0;
		
		// The meal plan entry is always first.
		tempArray[i] = context.getString(R.string.fragmentSpeiseplan);
		i++;
		
		if(isKioskRead()){
			tempArray[i] = context.getString(R.string.fragmentKiosk);
			i++;
		}
		
		// A single entry stands for all four personal-data permissions and is added if any one of
		// them is granted.
		if(isBenutzerdatenRead() || isAdressdatenRead() || isAktuellerKontostandRead() || isVoraussichtlicherKontostandRead()){
			tempArray[i] = context.getString(R.string.fragmentMeineDaten);
			i++;
		}
		
		if(isMitteilungenRead()){
			tempArray[i] = context.getString(R.string.fragmentMitteilungen);
			i++;
		}
		
		if(isKrankmeldungRead()){
			tempArray[i] = context.getString(R.string.fragmentKrankmeldungen);
			i++;
		}
		
		// Settings and logout always close the list, in this order.
		tempArray[i] = context.getString(R.string.fragmentEinstellungen);
		i++;
		
		tempArray[i] = context.getString(R.string.abmelden);
		i++;
		
		// The array is trimmed to the i filled slots. For example, with only the meal plan
		// allowed, i is 3: meal plan, settings, logout.
		this.erlaubteFragmente = new String[i];
		System.arraycopy(tempArray, 0, this.erlaubteFragmente, 0, i);
	}

}
