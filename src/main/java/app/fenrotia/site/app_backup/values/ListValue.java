/*
 * Wraps a value from the Dart side and reads it as a list of strings. getSize and getItem assume
 * isList was checked first, and an item that is not a String comes back as null.
 */
package app.fenrotia.site.app_backup.values;

import java.util.List;

public class ListValue {

  private final Object value;

  public ListValue(Object value) {
    this.value = value;
  }

  public boolean isList() {
    return value instanceof List;
  }

  public int getSize() {
    return ((List<?>) value).size();
  }

  public String getItem(int index) {
    Object item = ((List<?>) value).get(index);
    return item instanceof String ? (String) item : null;
  }
}
