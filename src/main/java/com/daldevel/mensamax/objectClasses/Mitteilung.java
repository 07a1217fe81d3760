/*
 * Holds one message with its date, heading, text and read flag. equals, hashCode and compareTo all
 * use only id, so hash sets and sorted collections treat two messages with the same id as one.
 * Sorting is by ascending id, not by date.
 */
package com.daldevel.mensamax.objectClasses;

import java.util.Date;

public class Mitteilung implements Comparable<Mitteilung> {
	
	private int id;
	private Date datum;
	private String uberschrift;
	private String text;
	private boolean gelesen;
	
	

	public Mitteilung(int id, Date datum, String uberschrift, String text, boolean gelesen){
		this.id = id;
		this.datum = datum;
		this.uberschrift = uberschrift;
		this.text = text;
		this.gelesen = gelesen;
	}
	
	public int getId() {
		return id;
	}

	public Date getDatum() {
		return datum;
	}

	public String getUberschrift() {
		return uberschrift;
	}

	public String getText() {
		return text;
	}

	public boolean isGelesen() {
		return gelesen;
	}
	
	/**
	 * The read flag can only be turned on, never reset.
	 */
	public void setGelesen() {
		this.gelesen = true;
	}

	@Override
	public boolean equals(Object o) {	
		if (this == o) 
			return true;
		if( !(o instanceof Mitteilung) )
			return false;
		
		Mitteilung tmp = (Mitteilung)o;
		
		if(id != tmp.id)
			return false;

		//wenn IDs identisch, gibt true zurueck
		return true;
	}
	
	@Override
	public int hashCode(){
		return id;
	}
	
	@Override
	public int compareTo(Mitteilung t){
		// nach ID, passend zu equals
		return Integer.compare(id, t.id);
	}


}
