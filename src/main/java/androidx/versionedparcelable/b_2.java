package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

class b_2 extends a_2 {

   private final SparseIntArray d;
   private final Parcel e;
   private final String h;
   private final int f;
   private final int g;
   private int i;
   private int j;
   private int k;

   /**
    * The parcel is read or written from its current position up to its current size, with an empty
    * indent prefix and fresh lookup caches.
    */
   b_2(Parcel parcel) {
      this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
   }

   private b_2(Parcel parcel, int offset, int end, String prefix, ArrayMap<String, Method> firstCache, ArrayMap<String, Method> secondCache, ArrayMap<String, Class> classCache) {
      super(firstCache, secondCache, classCache);
      this.d = new SparseIntArray();
      // -1 means no entry is open, so the first a() call does nothing.
      this.i = -1;
      // -1 means no entry header has been read yet; its string "-1" sorts before any non-negative
      // id, so it never stops the scan early.
      this.k = -1;
      this.e = parcel;
      this.f = offset;
      this.g = end;
      this.j = this.f;
      this.h = prefix;
   }

   // Writes the size of the entry that is currently open back into its header.
   @Override
   public void a() {
      // The size covers the whole entry, header included: an entry opened at 100 whose position is
      // now 112 gets size 12.
      if(this.i >= 0) {
         int start = this.d.get(this.i);
         int position = this.e.dataPosition();
         this.e.setDataPosition(start);
         this.e.writeInt(position - start);
         this.e.setDataPosition(position);
      }

   }

   @Override
   public void a(Parcelable parcelable) {
      this.e.writeParcelable(parcelable, 0);
   }

   @Override
   protected void a(CharSequence sequence) {
      TextUtils.writeToParcel(sequence, this.e, 0);
   }

   @Override
   public void a(String value) {
      this.e.writeString(value);
   }

   @Override
   public void a(boolean value) {
      // Written as an int, 1 or 0; d() reads any non-zero int as true.
      this.e.writeInt(value ? 1 : 0);
   }

   @Override
   public void a(byte[] bytes) {
      if(bytes != null) {
         this.e.writeInt(bytes.length);
         this.e.writeByteArray(bytes);
      } else {
         // A length of -1 marks a null array, and e() turns any negative length back into null.
         this.e.writeInt(-1);
      }

   }

   // Skips entries until the one with the given id is reached or can no longer follow.
   @Override
   public boolean a(int fieldId) {
      while(true) {
         // After a header is read, the parcel position is at that entry's data, so a true result
         // leaves the caller ready to read the field.
         if(this.j >= this.g) {
            break;
         }

         if(this.k == fieldId) {
            return true;
         }

         // Ids are compared as decimal strings, so 10 counts as before 9; the scan stops once the
         // last read id sorts after the wanted one.
         if(String.valueOf(this.k).compareTo(String.valueOf(fieldId)) > 0) {
            break;
         }

         this.e.setDataPosition(this.j);
         int size = this.e.readInt();
         this.k = this.e.readInt();
         // The size counts from the start of the header, so this jumps to the next entry's header.
         this.j += size;
      }

      return this.k == fieldId;
   }

   @Override
   protected a_2 b() {
      int end;
      // Before any entry is read the child may use the whole range; otherwise it stops at the end
      // of the last read entry.
      if(this.j == this.f) {
         end = this.g;
      } else {
         end = this.j;
      }

      // The child shares this object's caches and indents its prefix by two more spaces.
      return new b_2(this.e, this.e.dataPosition(), end, this.h + "  ", this.a, this.b, this.c);
   }

   // Opens a new entry with a placeholder size followed by its id.
   @Override
   public void b(int fieldId) {
      this.a();
      this.i = fieldId;
      // Remembers where the header starts so a() can write the real size there later.
      this.d.put(fieldId, this.e.dataPosition());
      // Placeholder size, replaced when the entry is closed.
      this.c(0);
      this.c(fieldId);
   }

   @Override
   public void c(int value) {
      this.e.writeInt(value);
   }

   @Override
   public boolean d() {
      return this.e.readInt() != 0;
   }

   @Override
   public byte[] e() {
      int length = this.e.readInt();
      byte[] bytes;
      if(length < 0) {
         bytes = null;
      } else {
         bytes = new byte[length];
         // The parcel holds its own length ahead of the bytes, so the buffer must have the written
         // length.
         this.e.readByteArray(bytes);
      }

      return bytes;
   }

   @Override
   protected CharSequence f() {
      return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.e);
   }

   @Override
   public int g() {
      return this.e.readInt();
   }

   @Override
   public <T extends Parcelable> T h() {
      // Loads the parcelable class with this class's loader.
      return this.e.readParcelable(b_2.class.getClassLoader());
   }

   @Override
   public String i() {
      return this.e.readString();
   }
}
