package androidx.versionedparcelable;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * The base of b_2: holds the lookup caches that b_2 hands on to its children.
 */
abstract class a_2 {

   protected final ArrayMap<String, Method> a;
   protected final ArrayMap<String, Method> b;
   protected final ArrayMap<String, Class> c;

   a_2(ArrayMap<String, Method> a, ArrayMap<String, Method> b, ArrayMap<String, Class> c) {
      this.a = a;
      this.b = b;
      this.c = c;
   }

   public abstract void a();

   public abstract void a(Parcelable parcelable);

   protected abstract void a(CharSequence sequence);

   public abstract void a(String value);

   public abstract void a(boolean value);

   public abstract void a(byte[] bytes);

   public abstract boolean a(int fieldId);

   protected abstract a_2 b();

   public abstract void b(int fieldId);

   public abstract void c(int value);

   public abstract boolean d();

   public abstract byte[] e();

   protected abstract CharSequence f();

   public abstract int g();

   public abstract <T extends Parcelable> T h();

   public abstract String i();
}
