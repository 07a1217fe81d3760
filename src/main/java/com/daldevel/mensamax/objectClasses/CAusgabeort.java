package com.daldevel.mensamax.objectClasses;

/**
 * Holds an ID, a label and a default flag; toString returns the label, so lists can display it
 * directly.
 */
public class CAusgabeort{
	
	private int ID;
	private String Bezeichnung;
	private boolean Standard;
	
	public int getID(){
		return ID;
	}
	
	public boolean getStandard() {
		return this.Standard;
	}
	
	@Override
	public String toString() {
	    return this.Bezeichnung;
	}	
}
