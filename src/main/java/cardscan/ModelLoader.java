package cardscan;

import android.content.res.AssetManager;

import inference.TensorFlowModel;

import java.io.IOException;

/**
 * Loads the scanner's detector model from the assets.
 */
abstract class ModelLoader {

	public static TextDetector loadDetector(AssetManager assetManager, String modelFilename) throws IOException {
		return new TensorFlowTextDetector(new TensorFlowModel(assetManager, modelFilename));
	}
}
