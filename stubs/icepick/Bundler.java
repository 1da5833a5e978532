// Stand-in for Icepick's Bundler: the value type of a generated injector's BUNDLERS map.
package icepick;

public interface Bundler<T> {
}
