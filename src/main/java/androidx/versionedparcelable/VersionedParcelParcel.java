/*
 * Implements the field format on an Android Parcel. Each field is an entry whose header holds two
 * ints, the entry's total size and its id, followed by the field's values. setOutputField opens an
 * entry with a placeholder size, and closeField (or the next setOutputField) patches the real size
 * in. Reading walks the headers forward from offset: nextRead points at the next header and
 * readFieldId holds the last id seen. Because that walk never goes back, fields must be asked for
 * in the order they were written. A sub-parcel covers a window of the same Parcel that starts at
 * the current position.
 */
package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

class VersionedParcelParcel extends VersionedParcel {

   /**
    * Maps each opened field id to the parcel position of its header, so closeField can return
    * there and patch the size; writing the same id again overwrites its start.
    */
   private final SparseIntArray fieldStarts;
   private final Parcel parcel;
   private final String prefix;
   /**
    * offset and end bound the region this object reads; readField gives up once nextRead reaches
    * end.
    */
   private final int offset;
   private final int end;
   private int currentField;
   /**
    * Position of the next entry header to read; it only ever grows.
    */
   private int nextRead;
   private int readFieldId;

   /**
    * The parcel is read or written from its current position up to its current size, with an empty
    * indent prefix and fresh lookup caches.
    */
   VersionedParcelParcel(Parcel parcel) {
      this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
   }

   /**
    * Each instance keeps its own field bookkeeping, while the three maps passed in are shared with
    * whoever passed them.
    */
   private VersionedParcelParcel(Parcel parcel, int offset, int end, String prefix, ArrayMap<String, Method> firstCache, ArrayMap<String, Method> secondCache, ArrayMap<String, Class> classCache) {
      super(firstCache, secondCache, classCache);
      this.fieldStarts = new SparseIntArray();
      // -1 means no entry is open, so the first closeField() call does nothing.
      this.currentField = -1;
      // -1 means no entry header has been read yet; its string "-1" sorts before any non-negative
      // id, so it never stops the scan early.
      this.readFieldId = -1;
      this.parcel = parcel;
      this.offset = offset;
      this.end = end;
      this.nextRead = this.offset;
      this.prefix = prefix;
   }

   // Writes the size of the entry that is currently open back into its header.
   @Override
   public void closeField() {
      // The size covers the whole entry, header included: an entry opened at 100 whose position is
      // now 112 gets size 12.
      if(this.currentField >= 0) {
         // currentField is not reset, so calling this twice with no writes in between writes the
         // same size again.
         int start = this.fieldStarts.get(this.currentField);
         int position = this.parcel.dataPosition();
         this.parcel.setDataPosition(start);
         this.parcel.writeInt(position - start);
         // Restoring the position lets writing continue after the entry instead of over its
         // header.
         this.parcel.setDataPosition(position);
      }

   }

   @Override
   public void writeParcelable(Parcelable parcelable) {
      this.parcel.writeParcelable(parcelable, 0);
   }

   @Override
   protected void writeCharSequence(CharSequence sequence) {
      TextUtils.writeToParcel(sequence, this.parcel, 0);
   }

   @Override
   public void writeString(String value) {
      this.parcel.writeString(value);
   }

   @Override
   public void writeBoolean(boolean value) {
      // Written as an int, 1 or 0; readBoolean() reads any non-zero int as true.
      this.parcel.writeInt(value ? 1 : 0);
   }

   @Override
   public void writeByteArray(byte[] bytes) {
      if(bytes != null) {
         // This first length is what readByteArray uses to size its buffer; Parcel.writeByteArray
         // then writes its own length ahead of the bytes.
         this.parcel.writeInt(bytes.length);
         this.parcel.writeByteArray(bytes);
      } else {
         // A length of -1 marks a null array, and readByteArray() turns any negative length back
         // into null.
         this.parcel.writeInt(-1);
      }

   }

   // Skips entries until the one with the given id is reached or can no longer follow.
   @Override
   public boolean readField(int fieldId) {
      while(true) {
         // After a header is read, the parcel position is at that entry's data, so a true result
         // leaves the caller ready to read the field.
         if(this.nextRead >= this.end) {
            break;
         }

         if(this.readFieldId == fieldId) {
            // Asking again for the field found last returns true without moving the parcel
            // position, so its values are not reread from their start.
            return true;
         }

         // Ids are compared as decimal strings, so 10 counts as before 9; the scan stops once the
         // last read id sorts after the wanted one.
         if(String.valueOf(this.readFieldId).compareTo(String.valueOf(fieldId)) > 0) {
            // Example: with entries 1 and 3, readField(2) reads header 3 and stops here. That
            // header is now consumed, so a following readField(3) succeeds at once.
            break;
         }

         // Jumping to nextRead skips whatever part of the current entry's values the caller did
         // not read.
         this.parcel.setDataPosition(this.nextRead);
         int size = this.parcel.readInt();
         this.readFieldId = this.parcel.readInt();
         // The size counts from the start of the header, so this jumps to the next entry's header.
         this.nextRead += size;
      }

      // This line is reached when the entry just read was the last one, leaving nextRead equal to
      // end. Its id can still match, as field 4 does in a four-field parcel.
      return this.readFieldId == fieldId;
   }

   @Override
   protected VersionedParcel createSubParcel() {
      int end;
      // Before any entry is read the child may use the whole range; otherwise it stops at the end
      // of the last read entry.
      if(this.nextRead == this.offset) {
         end = this.end;
      } else {
         // Example: if the parent's entry 1 spans positions 0 to 20, a child made right after
         // reading its 8-byte header covers 8 to 20.
         end = this.nextRead;
      }

      // The child shares this object's caches and indents its prefix by two more spaces.
      return new VersionedParcelParcel(this.parcel, this.parcel.dataPosition(), end, this.prefix + "  ", this.firstCache,
            this.secondCache, this.classCache);
   }

   // Opens a new entry with a placeholder size followed by its id.
   @Override
   public void setOutputField(int fieldId) {
      // Closing first fixes each entry's size before the next header starts; the very last entry
      // still needs an explicit closeField.
      this.closeField();
      this.currentField = fieldId;
      // Remembers where the header starts so closeField() can write the real size there later.
      this.fieldStarts.put(fieldId, this.parcel.dataPosition());
      // Placeholder size, replaced when the entry is closed.
      this.writeInt(0);
      this.writeInt(fieldId);
   }

   @Override
   public void writeInt(int value) {
      this.parcel.writeInt(value);
   }

   @Override
   public boolean readBoolean() {
      return this.parcel.readInt() != 0;
   }

   @Override
   public byte[] readByteArray() {
      int length = this.parcel.readInt();
      byte[] bytes;
      if(length < 0) {
         bytes = null;
      } else {
         bytes = new byte[length];
         // The parcel holds its own length ahead of the bytes, so the buffer must have the written
         // length.
         this.parcel.readByteArray(bytes);
      }

      return bytes;
   }

   @Override
   protected CharSequence readCharSequence() {
      return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
   }

   @Override
   public int readInt() {
      return this.parcel.readInt();
   }

   @Override
   public <T extends Parcelable> T readParcelable() {
      // Loads the parcelable class with this class's loader.
      return this.parcel.readParcelable(VersionedParcelParcel.class.getClassLoader());
   }

   @Override
   public String readString() {
      return this.parcel.readString();
   }
}
