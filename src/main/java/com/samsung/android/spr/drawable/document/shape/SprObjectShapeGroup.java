/*
 * Group node that keeps its children in drawing order. The renderer and preDraw walk mObjectList
 * recursively, and clone copies each child in turn so the copied tree is independent.
 */
package com.samsung.android.spr.drawable.document.shape;

import java.util.ArrayList;

public class SprObjectShapeGroup extends SprObjectBase {
    public ArrayList<SprObjectBase> mObjectList = new ArrayList<SprObjectBase>();

    public SprObjectShapeGroup() {
        super(TYPE_GROUP);
    }

    public int getObjectCount() {
        return mObjectList.size();
    }

    public SprObjectBase getObject(int index) {
        return mObjectList.get(index);
    }

    @Override
    public SprObjectShapeGroup clone() throws CloneNotSupportedException {
        SprObjectShapeGroup group = (SprObjectShapeGroup) super.clone();
        // The list is replaced before copying, so clearing or reordering the copy's children
        // leaves the original's untouched; the clone test relies on this.
        group.mObjectList = new ArrayList<SprObjectBase>();
        for (SprObjectBase object : mObjectList) {
            group.mObjectList.add(object.clone());
        }
        return group;
    }
}
