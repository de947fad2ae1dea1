/*
 * Wraps a value from the Dart side and tests that it is a whole number before intValue truncates
 * it to an int.
 */
package app.fenrotia.site.app_backup.values;

public class NumberValue {

  private final Object value;

  public NumberValue(Object value) {
    this.value = value;
  }

  // Dart sends an int as Integer or Long.
  public boolean isIntegral() {
    // 1.5 fails because 1.5 % 1 is 0.5, while 2 and 2.0 pass.
    return value instanceof Number && ((Number) value).doubleValue() % 1 == 0;
  }

  public int intValue() {
    return ((Number) value).intValue();
  }
}
