package a.b;

import java.util.HashMap;

public class b_2<K, V> extends HashMap<K, V> {
}
