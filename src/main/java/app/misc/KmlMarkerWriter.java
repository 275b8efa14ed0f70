package app.misc;

import java.io.PrintWriter;

/**
 * State of the marker list's KML export (MarkerActionCallback): the context, the markers, the file's writer and the
 * number of placemarks written; writeIconStyle writes one icon style.
 */
public final class KmlMarkerWriter {
    public Object source;
    public Object results;
    public Object writer;
    public int index;

    public void writeIconStyle(int hotSpotX, int hotSpotY, String styleId, String iconHref) {
        PrintWriter out = (PrintWriter) writer;
        out.println("<Style id=\"" + styleId + "\"><IconStyle>");
        out.println("<scale>1.3</scale>");
        out.println("<Icon><href>" + iconHref + "</href></Icon>");
        out.println("<hotSpot x=\"" + hotSpotX + "\" y=\"" + hotSpotY + "\" xunits=\"pixels\" yunits=\"pixels\"/>");
        out.println("</IconStyle></Style>");
    }
}
