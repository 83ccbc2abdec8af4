/*
 * Common node of the object tree. It holds a type tag that tells groups from paths and an ordered
 * attribute list that the renderer reads in list order. clone copies each attribute into a new
 * list.
 */
package com.samsung.android.spr.drawable.document.shape;

import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;

import java.util.ArrayList;

public class SprObjectBase implements Cloneable {
    public static final int TYPE_PATH = 4;
    public static final int TYPE_GROUP = 16;

    public final int mType;
    public ArrayList<SprAttributeBase> mAttributeList = new ArrayList<SprAttributeBase>();

    protected SprObjectBase(int type) {
        mType = type;
    }

    @Override
    public SprObjectBase clone() throws CloneNotSupportedException {
        SprObjectBase object = (SprObjectBase) super.clone();
        // super.clone copies only the list reference, so without a new list the copy and the
        // original would add or remove attributes in one shared list.
        object.mAttributeList = new ArrayList<SprAttributeBase>();
        for (SprAttributeBase attribute : mAttributeList) {
            object.mAttributeList.add(attribute.clone());
        }
        return object;
    }
}
