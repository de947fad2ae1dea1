package androidx.versionedparcelable;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionedParcelTest {
  private final Parcel parcel = Parcel.obtain();
  private final b_2 writer = new b_2(parcel);

  private b_2 reader() {
    parcel.setDataPosition(0);
    return new b_2(parcel);
  }

  @Test
  public void fieldsAreReadBackById() {
    writer.b(1);
    writer.a("text");
    writer.b(2);
    writer.a(true);
    writer.b(3);
    writer.a(new byte[] {1, 2});
    writer.b(4);
    writer.a((byte[]) null);
    writer.a();
    b_2 reader = reader();
    assertTrue(reader.a(1));
    assertEquals("text", reader.i());
    assertTrue(reader.a(2));
    assertTrue(reader.d());
    assertTrue(reader.a(3));
    assertArrayEquals(new byte[] {1, 2}, reader.e());
    assertTrue(reader.a(4));
    assertNull(reader.e());
    assertFalse(reader.a(5));
  }

  @Test
  public void aChildReadsInsideItsParentsField() {
    writer.b(1);
    a_2 child = writer.b();
    child.b(1);
    child.c(5);
    child.a();
    writer.b(2);
    writer.c(7);
    writer.a();
    b_2 reader = reader();
    assertTrue(reader.a(1));
    a_2 childReader = reader.b();
    assertTrue(childReader.a(1));
    assertEquals(5, childReader.g());
    assertFalse(childReader.a(2));
    assertTrue(reader.a(2));
    assertEquals(7, reader.g());
  }
}
