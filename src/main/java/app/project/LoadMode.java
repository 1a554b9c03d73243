/*
 * Two stateless constants that callers compare to choose reuse or rereading.
 */
package app.project;

/** How a dataset is read: NONE reuses records already read, OTHER reads them again. */
public enum LoadMode {
    NONE, OTHER
}
