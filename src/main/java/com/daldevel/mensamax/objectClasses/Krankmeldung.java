/*
 * Holds a sick note's first name, last name and reason, all set once in the constructor and only
 * read afterwards.
 */
package com.daldevel.mensamax.objectClasses;

public class Krankmeldung {
	
	private String vorname;
	private String nachname;
	private String krankheitsGrund;
	
	
	public Krankmeldung(String vorname, String nachname, String krankheitsGrund){
		this.vorname = vorname;
		this.nachname = nachname;
		this.krankheitsGrund = krankheitsGrund;
	}
	

	public String getVorname() {
		return vorname;
	}

	public String getNachname() {
		return nachname;
	}

	public String getKrankheitsGrund() {
		return krankheitsGrund;
	}

}
