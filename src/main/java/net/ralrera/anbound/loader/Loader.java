package net.ralrera.anbound.loader;

/**
 * Common contract of the loaders: getResult performs the load and returns its result.
 */
public interface Loader<Result> {
    public Result getResult();
}
