package app.dradavan;

import app.dialer.TlsComponentFactory;

/**
 * TlsPlugin reads level3 as the trust manager and level4 as an SSLContext.
 */
public abstract class Priorities {
    public static final o2.j_2 level1 = new o2.j_2(new TlsComponentFactory(1));
    public static final o2.j_2 level2 = new o2.j_2(new TlsComponentFactory(2));
    public static final o2.j_2 level3 = new o2.j_2(new TlsComponentFactory(3));
    public static final o2.j_2 level4 = new o2.j_2(new TlsComponentFactory(4));
}
