package com.calvaza.android.util.skobblerUtil;

/**
 * Told on the main looper whether SkobblerAssetsHandler has copied and unzipped the map resources.
 */
public interface CustomPrepareMapTextureListener {

	void onMapTexturesPreparedCustom(boolean isPrepared);
}
