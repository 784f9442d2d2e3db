/* Stand-in for the offline map SDK (com.skobbler.ngx): a line overlay, kept by the map view (nothing is drawn). */
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

import java.util.List;

public class SKPolyline {

    private List<SKCoordinate> nodes;
    private int identifier;
    private int lineSize;
    private int outlineSize;
    private float[] outlineColor;
    private int outlineDottedPixelsSolid;
    private int outlineDottedPixelsSkip;

    /** Null or empty lists are kept as they are. */
    public void setNodes(List<SKCoordinate> nodes) {
        this.nodes = nodes;
    }

    public List<SKCoordinate> getNodes() {
        return nodes;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }

    public void setOutlineSize(int outlineSize) {
        this.outlineSize = outlineSize;
    }

    public void setOutlineColor(float[] outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setOutlineDottedPixelsSolid(int outlineDottedPixelsSolid) {
        this.outlineDottedPixelsSolid = outlineDottedPixelsSolid;
    }

    public void setOutlineDottedPixelsSkip(int outlineDottedPixelsSkip) {
        this.outlineDottedPixelsSkip = outlineDottedPixelsSkip;
    }
}
