/*
 * Wraps a StringBuilder so instances can be borrowed from and returned to one static, synchronized
 * pool that every thread shares, instead of creating a new builder for each string. A caller takes
 * an instance with obtein(), chains the delegating append, insert and delete methods (each returns
 * this), and finishes with toStringAndRelease() or release(). The pool gets its instances from
 * PoolFactory. reset() empties the wrapped builder so a reused instance starts with no text.
 */
package caltavio.android.util;

public class StringBuilderPooled implements Pools.PoolObject {

    /**
     * The pool is static and synchronized, so all threads draw from the same one. PoolFactory is
     * passed in as the source of the instances it builds.
     */
    private static final Pools.SynchronizedPool<StringBuilderPooled> sPool = new Pools.SynchronizedPool<>(new PoolFactory(), 10);

    /**
     * Borrows an instance from the shared pool. Pair each call with a release, either directly or
     * through toStringAndRelease().
     */
    public static StringBuilderPooled obtein() {
        return sPool.acquire();
    }

    public static void release(StringBuilderPooled object) {
        sPool.release(object);
    }

    /**
     * The single buffer this wrapper owns for its whole life. Because the pool reuses the wrapper,
     * the buffer keeps whatever capacity it has already grown to.
     */
    private final StringBuilder stringBuilder;

    StringBuilderPooled() {
        this.stringBuilder = new StringBuilder();
    }

    /**
     * setLength(0) drops the text but keeps the buffer's capacity, so a reused instance does not
     * reallocate for strings of similar size.
     */
    @Override
    public void reset() {
        stringBuilder.setLength(0);
    }

    /**
     * String.valueOf turns a null argument into the text "null" before it is appended.
     */
    public StringBuilderPooled append(Object obj) {
        stringBuilder.append(String.valueOf(obj));
        return this;
    }

    public StringBuilderPooled append(String str) {
        stringBuilder.append(str);
        return this;
    }

    public StringBuilderPooled append(StringBuffer sb) {
        stringBuilder.append(sb);
        return this;
    }

    public StringBuilderPooled append(CharSequence s) {
        stringBuilder.append(s);
        return this;
    }

    public StringBuilderPooled append(CharSequence s, int start, int end) {
        stringBuilder.append(s, start, end);
        return this;
    }

    public StringBuilderPooled append(char[] str) {
        stringBuilder.append(str);
        return this;
    }

    public StringBuilderPooled append(char[] str, int offset, int len) {
        stringBuilder.append(str, offset, len);
        return this;
    }

    public StringBuilderPooled append(boolean b) {
        stringBuilder.append(b);
        return this;
    }

    public StringBuilderPooled append(char c) {
        stringBuilder.append(c);
        return this;
    }

    public StringBuilderPooled append(int i) {
        stringBuilder.append(i);
        return this;
    }

    public StringBuilderPooled append(long lng) {
        stringBuilder.append(lng);
        return this;
    }

    public StringBuilderPooled append(float f) {
        stringBuilder.append(f);
        return this;
    }

    public StringBuilderPooled append(double d) {
        stringBuilder.append(d);
        return this;
    }

    public StringBuilderPooled appendCodePoint(int codePoint) {
        stringBuilder.appendCodePoint(codePoint);
        return this;
    }

    public StringBuilderPooled delete(int start, int end) {
        stringBuilder.delete(start, end);
        return this;
    }

    public StringBuilderPooled deleteCharAt(int index) {
        stringBuilder.deleteCharAt(index);
        return this;
    }

    public StringBuilderPooled replace(int start, int end, String str) {
        stringBuilder.replace(start, end, str);
        return this;
    }

    public StringBuilderPooled insert(int index, char[] str, int offset, int len) {
        stringBuilder.insert(index, str, offset, len);
        return this;
    }

    /**
     * Converts through String.valueOf, so a null object is inserted as "null". The int, long,
     * float and double overloads below also convert to a String first and reuse insert(int,
     * String).
     */
    public StringBuilderPooled insert(int offset, Object obj) {
        return insert(offset, String.valueOf(obj));
    }

    public StringBuilderPooled insert(int offset, String str) {
        stringBuilder.insert(offset, str);
        return this;
    }

    public StringBuilderPooled insert(int offset, char[] str) {
        stringBuilder.insert(offset, str);
        return this;
    }

    public StringBuilderPooled insert(int dstOffset, CharSequence s) {
        stringBuilder.insert(dstOffset, s);
        return this;
    }

    public StringBuilderPooled insert(int dstOffset, CharSequence s, int start, int end) {
        stringBuilder.insert(dstOffset, s, start, end);
        return this;
    }

    public StringBuilderPooled insert(int offset, boolean b) {
        stringBuilder.insert(offset, b);
        return this;
    }

    public StringBuilderPooled insert(int offset, char c) {
        stringBuilder.insert(offset, c);
        return this;
    }

    public StringBuilderPooled insert(int offset, int i) {
        return insert(offset, String.valueOf(i));
    }

    public StringBuilderPooled insert(int offset, long l) {
        return insert(offset, String.valueOf(l));
    }

    public StringBuilderPooled insert(int offset, float f) {
        return insert(offset, String.valueOf(f));
    }

    public StringBuilderPooled insert(int offset, double d) {
        return insert(offset, String.valueOf(d));
    }

    /**
     * Searches from index 0 and returns -1 when str does not occur.
     */
    public int indexOf(String str) {
        return indexOf(str, 0);
    }

    public int indexOf(String str, int fromIndex) {
        return stringBuilder.indexOf(str, fromIndex);
    }

    public int lastIndexOf(String str) {
        return stringBuilder.lastIndexOf(str);
    }

    public int lastIndexOf(String str, int fromIndex) {
        return stringBuilder.lastIndexOf(str, fromIndex);
    }

    public int length() {
        return stringBuilder.length();
    }

    public StringBuilderPooled reverse() {
        stringBuilder.reverse();
        return this;
    }

    /**
     * The text is copied out before release, because once the instance is back in the shared pool
     * another caller may obtain and change it. Do not use this object after the call.
     */
    public String toStringAndRelease() {
        final String res = stringBuilder.toString();
        release(this);
        return res;
    }

    /**
     * Unlike toStringAndRelease, this leaves the instance borrowed, so the caller still has to
     * release it.
     */
    @Override
    public String toString() {
        return stringBuilder.toString();
    }

    /**
     * The factory handed to the pool. Each call builds a fresh, empty instance through the
     * package-private constructor.
     */
    static class PoolFactory implements Pools.PoolObjectFactory<StringBuilderPooled> {

        @Override
        public Pools.PoolObject createPoolObject() {
            return new StringBuilderPooled();
        }
    }
}
