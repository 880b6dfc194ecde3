package common;

/**
 * A product as the scan and search pages hand it on.
 */
public interface ProductInfo {
}
