/*
 * Describes one cached shader as a mutable key whose type decides which fields carry meaning,
 * while the rest hold -1, null or false. Each public constructor and set method writes every
 * field, so one key object can be refilled for another lookup with nothing left over from its
 * previous kind. copy builds a new key of the same kind through the matching constructor. equals
 * and hashCode read every field, including a mask's nested keys, so two keys match only when their
 * type and all fields agree.
 */
package com.weltero.tpc.tp4.resource;

import com.weltero.tpc.tp4.model.enums.BorderID;

public class BitmapShaderKey {

    /**
     * These defaults describe a plain key with no path. Every constructor and set method
     * overwrites all fields anyway.
     */
    public Type type = Type.PLAIN;
    public String path = null;
    public int modelId = -1;
    public int stateNumber = -1;
    public int alphaMaskId = -1;
    public int width = -1;
    public int height = -1;
    public boolean filledOutrange = false;
    /**
     * key1 and key2 are set only for MASK keys. Fields are public and set methods mutate them, and
     * all of them feed hashCode, so a key must not change while it sits in a hash map or cache.
     */
    public BitmapShaderKey key1 = null;
    public BitmapShaderKey key2 = null;
    public BorderID borderID = null;

    public BitmapShaderKey(BorderID borderID, int width, int height) {
        this.type = Type.BORDER;
        this.path = null;
        this.modelId = -1;
        this.stateNumber = -1;
        this.alphaMaskId = -1;
        this.width = width;
        this.height = height;
        this.filledOutrange = false;
        this.key1 = null;
        this.key2 = null;
        this.borderID = borderID;
    }

    /**
     * The private constructors are reached only through copy.
     */
    private BitmapShaderKey(BitmapShaderKey key1, BitmapShaderKey key2, int width, int height) {
        this.type = Type.MASK;
        this.path = null;
        this.modelId = -1;
        this.stateNumber = -1;
        this.alphaMaskId = -1;
        this.width = width;
        this.height = height;
        this.filledOutrange = false;
        this.key1 = key1;
        this.key2 = key2;
        this.borderID = null;
    }

    public BitmapShaderKey(String path) {
        this.type = Type.PLAIN;
        this.path = path;
        this.modelId = -1;
        this.stateNumber = -1;
        this.alphaMaskId = -1;
        this.width = -1;
        this.height = -1;
        this.filledOutrange = false;
        this.key1 = null;
        this.key2 = null;
        this.borderID = null;
    }

    /**
     * The TEXT and ALPHA constructors both take a String and four more values. The overload is
     * chosen by the last argument, an int stateNumber for TEXT and a boolean filledOutrange for
     * ALPHA, and the argument order differs between them.
     */
    private BitmapShaderKey(String path, int modelId, int width, int height, int stateNumber) {
        this.type = Type.TEXT;
        this.path = path;
        this.modelId = modelId;
        this.stateNumber = stateNumber;
        this.alphaMaskId = -1;
        this.width = width;
        this.height = height;
        this.filledOutrange = false;
        this.key1 = null;
        this.key2 = null;
        this.borderID = null;
    }

    private BitmapShaderKey(String path, int width, int height, int alphaMaskId, boolean filledOutrange) {
        this.type = Type.ALPHA;
        this.path = path;
        this.modelId = -1;
        this.stateNumber = -1;
        this.alphaMaskId = alphaMaskId;
        this.width = width;
        this.height = height;
        this.filledOutrange = filledOutrange;
        this.key1 = null;
        this.key2 = null;
        this.borderID = null;
    }

    /**
     * Gives a PLAIN key with a null path, equal to every other such key.
     */
    public BitmapShaderKey() {
        this((String) null);
    }

    /**
     * The name is stored in path, so an alpha key and a plain key for the same name differ only
     * through type and the other fields.
     */
    public void setAlpha(String name, int width, int height, int mask, boolean filledOutrange) {
        this.type = Type.ALPHA;
        this.path = name;
        this.modelId = -1;
        this.stateNumber = -1;
        this.alphaMaskId = mask;
        this.width = width;
        this.height = height;
        this.filledOutrange = filledOutrange;
        this.key1 = null;
        this.key2 = null;
        this.borderID = null;
    }

    public void setPlain(String path) {
        this.type = Type.PLAIN;
        this.path = path;
        this.modelId = -1;
        this.stateNumber = -1;
        this.alphaMaskId = -1;
        this.width = -1;
        this.height = -1;
        this.filledOutrange = false;
        this.key1 = null;
        this.key2 = null;
        this.borderID = null;
    }

    /**
     * The parent name lands in path alongside modelId and stateNumber.
     */
    public void setText(String parentName, int modelId, int width, int height, int stateNumber) {
        this.type = Type.TEXT;
        this.path = parentName;
        this.modelId = modelId;
        this.stateNumber = stateNumber;
        this.alphaMaskId = -1;
        this.width = width;
        this.height = height;
        this.filledOutrange = false;
        this.key1 = null;
        this.key2 = null;
        this.borderID = null;
    }

    public void setMask(BitmapShaderKey key1, BitmapShaderKey key2, int width, int height) {
        this.type = Type.MASK;
        this.path = null;
        this.modelId = -1;
        this.stateNumber = -1;
        this.alphaMaskId = -1;
        this.width = width;
        this.height = height;
        this.filledOutrange = false;
        this.key1 = key1;
        this.key2 = key2;
        this.borderID = null;
    }

    public void setBorder(BorderID borderID, int width, int height) {
        this.type = Type.BORDER;
        this.path = null;
        this.modelId = -1;
        this.stateNumber = -1;
        this.alphaMaskId = -1;
        this.width = width;
        this.height = height;
        this.filledOutrange = false;
        this.key1 = null;
        this.key2 = null;
        this.borderID = borderID;
    }

    /**
     * Keeps only the fields that the current type uses, and these already hold the only values the
     * setters leave.
     */
    public BitmapShaderKey copy() {
        BitmapShaderKey copy;
        switch (type) {
            case ALPHA:
                copy = new BitmapShaderKey(path, width, height, alphaMaskId, filledOutrange);
                break;
            case TEXT:
                copy = new BitmapShaderKey(path, modelId, width, height, stateNumber);
                break;
            case MASK:
                // The nested keys are shared with the source, not copied, so changing them later
                // also changes this copy.
                copy = new BitmapShaderKey(key1, key2, width, height);
                break;
            case BORDER:
                copy = new BitmapShaderKey(borderID, width, height);
                break;
            // PLAIN, and any other value, falls back to a key holding only path.
            case PLAIN:
            default:
                copy = new BitmapShaderKey(path);
                break;
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        // Comparing exact classes means an instance of a subclass never equals a plain
        // BitmapShaderKey.
        if (o != null && o.getClass() == getClass()) {
            BitmapShaderKey that = (BitmapShaderKey) o;
            equals = type.equals(that.type)
                     && modelId == that.modelId
                     && width == that.width
                     && height == that.height
                     && alphaMaskId == that.alphaMaskId
                     && stateNumber == that.stateNumber
                     && filledOutrange == that.filledOutrange
                     && areEqual(path, that.path)
                     && areEqual(key1, that.key1)
                     && areEqual(key2, that.key2)
                     && areEqual(borderID, that.borderID);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Folds each field in as h * 17 + field, with int overflow wrapping around. For example, a
        // PLAIN key starts at 0 + 17 = 17, then becomes 17 * 17 + (-1) = 288 after modelId. Every
        // field compared in equals takes part, which keeps the hash consistent with equals.
        return (((((((((((type.ordinal() + 17) * 17 + modelId) * 17 + width) * 17 + height)
                * 17 + alphaMaskId) * 17 + stateNumber) * 17 + (filledOutrange ? 1 : 0)) * 17 +
                 (path == null ? 0 : path.hashCode())) * 17 +
                (key1 == null ? 0 : key1.hashCode())) * 17 +
               (key2 == null ? 0 : key2.hashCode())) * 17 +
              (borderID != null ? borderID.hashCode() : 0));
    }

    private boolean areEqual(Object o1, Object o2) {
        // Two nulls are equal, a single null is not, and otherwise equals decides.
        return o1 == null ? o2 == null : (o2 != null && o1.equals(o2));
    }

    @Override
    public String toString() {
        // Prints every field except borderID.
        return "BitmapShaderKey{" +
               "type=" + type +
               ", path='" + path + '\'' +
               ", modelId=" + modelId +
               ", stateNumber=" + stateNumber +
               ", alphaMaskId=" + alphaMaskId +
               ", width=" + width +
               ", height=" + height +
               ", filledOutrange=" + filledOutrange +
               ", key1=" + key1 +
               ", key2=" + key2 +
               '}';
    }

    /**
     * The ordinal feeds hashCode, so reordering these constants changes hash values.
     */
    public enum Type {PLAIN, ALPHA, TEXT, MASK, BORDER}
}
