/*
 * Immutable holder pairing an Android resource id with a display name and a string id for one
 * shape choice.
 */
package com.galnolor.ledmeknow.object;

public class Shape {

    private final int shapeResource;
    private final String shapeName;
    private final String shapeId;

    public Shape(int shapeResource, String shapeName, String shapeId) {
        this.shapeResource = shapeResource;
        this.shapeName = shapeName;
        this.shapeId = shapeId;
    }

    public int getShapeResource() {
        return shapeResource;
    }

    public String getShapeName() {
        return shapeName;
    }

    public String getShapeId() {
        return shapeId;
    }
}
