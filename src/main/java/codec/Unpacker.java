/*
 * Both entry points always throw UnsupportedOperationException, so any call that reaches them
 * means a packed asset was asked for.
 */
package codec;

/**
 * Packed (.asq) text assets are not supported: the game ships its text assets as plain XML and
 * reads them with GameConstants.compiledAssets set.
 */
public class Unpacker {
	public static String unpackText(String text) {
		throw new UnsupportedOperationException("packed text assets are not supported");
	}

	public static String unpackData(String text) {
		throw new UnsupportedOperationException("packed data assets are not supported");
	}
}
