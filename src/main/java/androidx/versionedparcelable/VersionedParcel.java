/*
 * Abstract base for a parcel format in which values are grouped under numeric field ids. A writer
 * opens each field with setOutputField, writes its values and ends with closeField. A reader finds
 * a field with readField and then calls the read methods in the same order the values were
 * written. The three lookup maps are kept by reference, so a parcel and every sub-parcel it
 * creates work on the same maps.
 */
package androidx.versionedparcelable;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/** Holds the lookup caches that a parcel hands on to its sub-parcels. */
abstract class VersionedParcel {

   protected final ArrayMap<String, Method> firstCache;
   protected final ArrayMap<String, Method> secondCache;
   protected final ArrayMap<String, Class> classCache;

   /**
    * The maps are stored as given, not copied, so passing one parcel's maps to another makes both
    * share them.
    */
   VersionedParcel(ArrayMap<String, Method> firstCache, ArrayMap<String, Method> secondCache, ArrayMap<String, Class> classCache) {
      this.firstCache = firstCache;
      this.secondCache = secondCache;
      this.classCache = classCache;
   }

   public abstract void closeField();

   public abstract void writeParcelable(Parcelable parcelable);

   protected abstract void writeCharSequence(CharSequence sequence);

   public abstract void writeString(String value);

   public abstract void writeBoolean(boolean value);

   public abstract void writeByteArray(byte[] bytes);

   public abstract boolean readField(int fieldId);

   protected abstract VersionedParcel createSubParcel();

   public abstract void setOutputField(int fieldId);

   public abstract void writeInt(int value);

   public abstract boolean readBoolean();

   public abstract byte[] readByteArray();

   protected abstract CharSequence readCharSequence();

   public abstract int readInt();

   public abstract <T extends Parcelable> T readParcelable();

   public abstract String readString();
}
