/*
 * Immutable bundle of two flags (anzeigbar, vorbestel) and a menu count; RunnableBerechtigungen
 * creates one per entry of the server's MGrEinst array and files it under that entry's Menuegruppe
 * number.
 */
package com.daldevel.mensamax.objectClasses.Helper;

public class MGrEinst {
    private final boolean anzeigbar;
    private final boolean vorbestel;
    private final int anzahlmenu;

    public MGrEinst(final boolean anzeigbar, final boolean vorbestel, final int anzahlmenu) {
        this.anzeigbar = anzeigbar;
        this.vorbestel = vorbestel;
        this.anzahlmenu = anzahlmenu;
    }

    public boolean getAnzeigbar() {
        return anzeigbar;
    }

    public boolean getVorbestel() {
        return vorbestel;
    }

    public int getAnzahlMenu() {
        return anzahlmenu;
    }

    @Override
    public boolean equals(Object object) {
        // Two settings are equal only when both flags and the menu count all match.
        if (object == null) return false;
        MGrEinst other = (MGrEinst) object;
        if (this.anzeigbar == other.getAnzeigbar() &&
                this.vorbestel == other.getVorbestel() &&
                this.anzahlmenu == other.getAnzahlMenu()) {
            return true;
        } else
            return false;
    }
}
