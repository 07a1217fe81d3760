/*
 * Holds one dish: its id, course kind, name, the rating it was created with and an overall rating,
 * plus a second personal rating that can only be set after construction. No behaviour beyond
 * accessors, the id-based identity and the enum of course kinds.
 */
package com.daldevel.mensamax.objectClasses;

import java.io.Serializable;

/**
 * Menu item. Equality, hash and order use only id, so two objects with the same id but different
 * name, type or ratings count as the same entry in sets and maps.
 */
public class Speise implements Comparable<Speise>, Serializable {
    private int id;
    private SPEISEART speiseart;
    private String name;
    private float persWertung;
    private float globalWertung;
    /**
     * The constructor never sets this, so it reads 0.0f until setNeuePersWertung is called;
     * persWertung keeps the value the object was created with.
     */
    private float neuePersWertung;

    public Speise(int id, SPEISEART speiseart, String name, float persWertung, float globalWertung) {
        this.id = id;
        this.speiseart = speiseart;
        this.name = name;
        this.persWertung = persWertung;
        this.globalWertung = globalWertung;
    }

    public int getId() {
        return id;
    }

    public SPEISEART getSpeiseArt() {
        return speiseart;
    }

    public String getName() {
        return name;
    }

    public float getPersWertung() {
        return persWertung;
    }

    public float getNeuePersWertung() {
        return neuePersWertung;
    }

    public void setNeuePersWertung(float neuePersWertung) {
        this.neuePersWertung = neuePersWertung;
    }

    public float getGlobalWertung() {
        return globalWertung;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(!(obj instanceof Speise)) return false;
        return this.id == ((Speise) obj).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int compareTo(Speise speise) {
        // Ascending by id; Integer.compare avoids the overflow a subtraction could hit, e.g.
        // Integer.MIN_VALUE minus 1.
        return Integer.compare(id, speise.id);
    }

    /**
     * Declaration order fixes ordinal(): the three VORSPEISE constants are 0–2, the five
     * HAUPTSPEISE constants 3–7 and the three NACHSPEISE constants 8–10.
     */
    public enum SPEISEART {
        VORSPEISE,
        VORSPEISE2,
        VORSPEISE3,

        HAUPTSPEISE,
        HAUPTSPEISE2,
        HAUPTSPEISE3,
        HAUPTSPEISE4,
        HAUPTSPEISE5,

        NACHSPEISE,
        NACHSPEISE2,
        NACHSPEISE3
    }
}
