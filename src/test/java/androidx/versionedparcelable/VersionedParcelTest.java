/*
 * Round-trips fields through VersionedParcelParcel on one Parcel under Robolectric. The writer
 * fills the parcel from position 0, then reader() rewinds it and wraps it, so the reader's end is
 * the written size. The tests cover strings, booleans, byte arrays including null, a field that is
 * missing, and a child parcel nested inside a parent's field.
 */
package androidx.versionedparcelable;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionedParcelTest {
  private final Parcel parcel = Parcel.obtain();
  private final VersionedParcelParcel writer = new VersionedParcelParcel(parcel);

  private VersionedParcelParcel reader() {
    parcel.setDataPosition(0);
    return new VersionedParcelParcel(parcel);
  }

  @Test
  public void fieldsAreReadBackById() {
    writer.setOutputField(1);
    writer.writeString("text");
    writer.setOutputField(2);
    writer.writeBoolean(true);
    writer.setOutputField(3);
    writer.writeByteArray(new byte[] {1, 2});
    writer.setOutputField(4);
    writer.writeByteArray(null);
    // The last entry has no following setOutputField to close it, so its size is patched here.
    writer.closeField();
    VersionedParcelParcel reader = reader();
    assertTrue(reader.readField(1));
    assertEquals("text", reader.readString());
    assertTrue(reader.readField(2));
    assertTrue(reader.readBoolean());
    assertTrue(reader.readField(3));
    assertArrayEquals(new byte[] {1, 2}, reader.readByteArray());
    assertTrue(reader.readField(4));
    assertNull(reader.readByteArray());
    // Field 5 was never written, and the reader is already at end, so the result is false.
    assertFalse(reader.readField(5));
  }

  @Test
  public void aChildReadsInsideItsParentsField() {
    writer.setOutputField(1);
    VersionedParcel child = writer.createSubParcel();
    child.setOutputField(1);
    child.writeInt(5);
    child.closeField();
    writer.setOutputField(2);
    writer.writeInt(7);
    writer.closeField();
    VersionedParcelParcel reader = reader();
    assertTrue(reader.readField(1));
    VersionedParcel childReader = reader.createSubParcel();
    assertTrue(childReader.readField(1));
    assertEquals(5, childReader.readInt());
    // The child ends where the parent's entry 1 ends, so field 2 lies beyond it even though it
    // follows in the parcel.
    assertFalse(childReader.readField(2));
    assertTrue(reader.readField(2));
    assertEquals(7, reader.readInt());
  }
}
