/*
 * Holds one stored account: its login data, the server it talks to, its permissions and everything
 * loaded for it (menu week, kiosk days, sick notes, unread and read messages, pickup places,
 * balances and personal details). The collection getters hand out the live maps and list, so other
 * code fills and clears them in place. setMitteilungAlsGelesen is the one method that moves data
 * from one collection to another.
 */
package com.daldevel.mensamax.objectClasses;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * Ein auf dem Gerät gespeichertes Konto mit den vom Server geladenen Daten. Gleichheit richtet sich
 * allein nach der Datenbank-ID (androidID), die bis zum Speichern -1 ist.
 */
public class Nutzer {

	/**
	 * Every Nutzer starts with -1 here. Because equals and hashCode use only this value, any two
	 * unsaved accounts count as equal, for example new Nutzer objects for anna and for ben.
	 */
	private int androidID = -1;
	private String projekt;
	private String einrichtung;
	private String benutzername;
	private String passwort;
	private boolean autoLogin;
	private boolean ausgewaehlterNutzer;

	private String serverURL;
	private String serverVersion;
	/**
	 * Starts as an empty Berechtigungen, so getBerechtigungen does not return null before
	 * permissions are loaded unless setBerechtigungen is given null.
	 */
	private Berechtigungen berechtigungen = new Berechtigungen();

	private TreeMap<Integer, EssensTag> speiseplan = new TreeMap<Integer, EssensTag>();
	/**
	 * Sorted by date, so iterating runs from the earliest kiosk day to the latest.
	 */
	private TreeMap<Date, KioskTag> kioskTage = new TreeMap<Date, KioskTag>();
	private ArrayList<Krankmeldung> krankmeldungen = new ArrayList<Krankmeldung>();
	/**
	 * Both message maps are keyed and sorted by message id. setMitteilungAlsGelesen takes a
	 * message out of this map before putting it into geleseneMitteilungen.
	 */
	private TreeMap<Integer, Mitteilung> ungeleseneMitteilungen = new TreeMap<Integer, Mitteilung>();
	private TreeMap<Integer, Mitteilung> geleseneMitteilungen = new TreeMap<Integer, Mitteilung>();

	private CAusgabeort[] ausgabeorte;
	private CAusgabeort aktuellerAusgabeort;

	/**
	 * Both balances are kept as strings and stay empty until they are set.
	 */
	private String aktKontostand = "";
	private String vorKontostand = "";

	/**
	 * The personal fields start empty rather than null, so their getters return "" for anything
	 * not yet set.
	 */
	private String titel = "";
	private String vorname = "";
	private String nachname = "";
	private String geburtsdatum = "";
	private String ort = "";
	private String plz = "";
	private String strasse = "";
	private String hausNr = "";
	private String hausNrZusatz = "";
	private String telefon = "";
	private String handy = "";
	private String fax = "";
	private String email = "";

	/**
	 * androidID stays -1 until setAndroidID is called.
	 */
	public Nutzer(String projekt, String einrichtung, String benutzername, String passwort) {
		this.projekt = projekt;
		this.einrichtung = einrichtung;
		this.benutzername = benutzername;
		this.passwort = passwort;
	}

	/* Getter / Setter */
	public int getAndroidID() {
		return androidID;
	}

	/**
	 * Changes both equality and hash code.
	 */
	public void setAndroidID(int androidID) {
		this.androidID = androidID;
	}

	public String getProjekt() {
		return projekt;
	}

	public String getEinrichtung() {
		return einrichtung;
	}

	public String getBenutzername() {
		return benutzername;
	}

	public String getPasswort() {
		return passwort;
	}

	public void setPasswort(String passwort) {
		this.passwort = passwort;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isAusgewaehlterNutzer() {
		return ausgewaehlterNutzer;
	}

	public void setAusgewaehlterNutzer(boolean ausgewaehlterNutzer) {
		this.ausgewaehlterNutzer = ausgewaehlterNutzer;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	public Berechtigungen getBerechtigungen() {
		return berechtigungen;
	}

	public void setBerechtigungen(Berechtigungen berechtigungen) {
		this.berechtigungen = berechtigungen;
	}

	/** Die Tage der geladenen Woche, nach Wochentagsindex (2 = Montag … 8 = Sonntag). */
	public TreeMap<Integer, EssensTag> getSpeiseplan() {
		return speiseplan;
	}

	public TreeMap<Date, KioskTag> getKioskTage() {
		return kioskTage;
	}

	public ArrayList<Krankmeldung> getKrankmeldungen() {
		return krankmeldungen;
	}

	public TreeMap<Integer, Mitteilung> getUngeleseneMitteilungen() {
		return ungeleseneMitteilungen;
	}

	public TreeMap<Integer, Mitteilung> getGeleseneMitteilungen() {
		return geleseneMitteilungen;
	}

	/** Verschiebt die Mitteilung von den ungelesenen zu den gelesenen. */
	public void setMitteilungAlsGelesen(Mitteilung mitteilung) {
		// Works by id. If no unread message has this id, the remove does nothing, yet the message
		// is still added to the read map. A read message with the same id is replaced.
		ungeleseneMitteilungen.remove(mitteilung.getId());
		mitteilung.setGelesen();
		geleseneMitteilungen.put(mitteilung.getId(), mitteilung);
	}

	/** null, solange keine Ausgabeorte bekannt sind. */
	public CAusgabeort[] getAusgabeorte() {
		return ausgabeorte;
	}

	public CAusgabeort getAktuellerAusgabeort() {
		return aktuellerAusgabeort;
	}

	public void setAktuellerAusgabeort(CAusgabeort aktuellerAusgabeort) {
		this.aktuellerAusgabeort = aktuellerAusgabeort;
	}

	public String getAktKontostand() {
		return aktKontostand;
	}

	public void setAktKontostand(String aktKontostand) {
		this.aktKontostand = aktKontostand;
	}

	public String getVorKontostand() {
		return vorKontostand;
	}

	public void setVorKontostand(String vorKontostand) {
		this.vorKontostand = vorKontostand;
	}

	public void setTitel(String titel) {
		this.titel = titel;
	}

	public String getVorname() {
		return vorname;
	}

	public void setVorname(String vorname) {
		this.vorname = vorname;
	}

	public String getNachname() {
		return nachname;
	}

	public void setNachname(String nachname) {
		this.nachname = nachname;
	}

	public String getGeburtsdatum() {
		return geburtsdatum;
	}

	public void setGeburtsdatum(String geburtsdatum) {
		this.geburtsdatum = geburtsdatum;
	}

	public String getOrt() {
		return ort;
	}

	public void setOrt(String ort) {
		this.ort = ort;
	}

	public String getPlz() {
		return plz;
	}

	public void setPlz(String plz) {
		this.plz = plz;
	}

	public String getStrasse() {
		return strasse;
	}

	public void setStrasse(String strasse) {
		this.strasse = strasse;
	}

	public String getHausNr() {
		return hausNr;
	}

	public void setHausNr(String hausNr) {
		this.hausNr = hausNr;
	}

	public String getHausNrZusatz() {
		return hausNrZusatz;
	}

	public void setHausNrZusatz(String hausNrZusatz) {
		this.hausNrZusatz = hausNrZusatz;
	}

	public String getTelefon() {
		return telefon;
	}

	public void setTelefon(String telefon) {
		this.telefon = telefon;
	}

	public String getHandy() {
		return handy;
	}

	public void setHandy(String handy) {
		this.handy = handy;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Nutzer))
			return false;
		// Compares the database id only; name, project and facility are ignored.
		return androidID == ((Nutzer) o).androidID;
	}

	@Override
	public int hashCode() {
		// Consistent with equals. If androidID changes while the object sits in a hash-based
		// collection, it can no longer be found there.
		return androidID;
	}

	@Override
	public String toString() {
		// For example, an unsaved anna in project schule and facility mensa gives "anna (schule,
		// mensa, ID -1)".
		return benutzername + " (" + projekt + ", " + einrichtung + ", ID " + androidID + ")";
	}
}
