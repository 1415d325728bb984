/*
 * Adapts an Android Parcel to VersionedParcel by framing each field as a size int, a field id int
 * and then the value. Writing and reading meet at that frame. The writer back-fills each size once
 * the field's data is complete, remembering where each field began in mPositionLookup. The reader
 * uses those sizes in m to jump from frame to frame, starting at mOffset and stopping before mEnd,
 * until the requested id turns up. The typed read and write methods then handle only the value
 * itself.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.versionedparcelable.VersionedParcel;

public class ParcelVersionedParcel extends VersionedParcel {
    public final SparseIntArray mPositionLookup = new SparseIntArray();
    /**
     * -1 means no field is open, so a() writes nothing before the first w.
     */
    public int mCurrentField = -1;
    public int mReadFieldId = -1;
    public final Parcel mParcel;
    public final int mEnd;
    public final int mOffset;
    public int mNextRead;
    public final String mPrefix;
    public ParcelVersionedParcel(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new CacheMap(), new CacheMap(), new CacheMap());


    }

    public ParcelVersionedParcel(Parcel parcel, int offset, int end, String prefix, CacheMap readCache,
                                  CacheMap writeCache, CacheMap parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        mParcel = parcel;
        this.mOffset = offset;
        this.mEnd = end;
        this.mNextRead = this.mOffset;
        mPrefix = prefix;
    }

    // Writes the size of the field currently open for writing into its reserved slot.
    @Override
    public void a() {
        int currentField = this.mCurrentField;
        if (currentField >= 0) {
            // A field opened at position 100 with data ending at 120 gets 20 written at 100, a
            // size that counts the size and id ints themselves.
            final int offset = mPositionLookup.get(currentField);
            int pos = this.mParcel.dataPosition();
            this.mParcel.setDataPosition(offset);
            this.mParcel.writeInt(pos - offset);
            this.mParcel.setDataPosition(pos);
        }
    }

    // Creates a nested parcel that starts at the current position.
    @Override
    public VersionedParcel b() {
        // If no field has been read yet, mNextRead still equals mOffset, so the child runs to mEnd
        // instead of to the end of the current field.
        int pos = this.mNextRead;
        if (pos == this.mOffset) {
            pos = this.mEnd;
        }
        // The child receives the superclass fields a, b and c unchanged and indents its prefix by
        // two spaces.
        return new ParcelVersionedParcel(this.mParcel, this.mParcel.dataPosition(), pos, this.mPrefix + "  ", this
                .a, this.b, this.c);
    }

    @Override
    public boolean g() {
        return this.mParcel.readInt() != 0;
    }

    @Override
    public byte[] i() {
        int len = this.mParcel.readInt();
        // A length of -1, which writeByteArray stores for null, reads back as null; a length of 0
        // gives an empty array.
        if (len < 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        this.mParcel.readByteArray(bytes);
        return bytes;
    }

    @Override
    public CharSequence k() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.mParcel);
    }

    // Skips forward field by field until the given field id is reached; ids are compared as strings.
    @Override
    public boolean m(int fieldId) {
        while (this.mNextRead < this.mEnd) {
            if (this.mReadFieldId == fieldId) {
                return true;
            }
            // Looking for 10 after reading 9 returns false here, since "9" sorts after "10", while
            // looking for 9 after reading 10 keeps scanning.
            if (String.valueOf(this.mReadFieldId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            // Reads the next field's size and id, leaving the position just past the id so the
            // typed readers then read its value.
            this.mParcel.setDataPosition(this.mNextRead);
            int size = this.mParcel.readInt();
            this.mReadFieldId = this.mParcel.readInt();
            this.mNextRead += size;
        }
        return this.mReadFieldId == fieldId;
    }

    @Override
    public int o() {
        return this.mParcel.readInt();
    }

    @Override
    public Parcelable q() {
        return this.mParcel.readParcelable(getClass().getClassLoader());
    }

    @Override
    public String s() {
        return this.mParcel.readString();
    }

    @Override
    public void writeBoolean(boolean val) {
        this.mParcel.writeInt(val ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] bytes) {
        if (bytes != null) {
            this.mParcel.writeInt(bytes.length);
            this.mParcel.writeByteArray(bytes);
            return;
        }
        this.mParcel.writeInt(-1);
    }

    @Override
    public void writeCharSequence(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.mParcel, 0);
    }

    // Closes the previous field, then reserves a size slot and writes the new field id.
    @Override
    public void w(int fieldId) {
        a();
        this.mCurrentField = fieldId;
        this.mPositionLookup.put(fieldId, this.mParcel.dataPosition());
        E(0);
        E(this.mCurrentField);
    }

    @Override
    public void E(int val) {
        this.mParcel.writeInt(val);
    }

    @Override
    public void writeParcelable(Parcelable parcelable) {
        this.mParcel.writeParcelable(parcelable, 0);
    }

    @Override
    public void writeString(String val) {
        this.mParcel.writeString(val);
    }
}
