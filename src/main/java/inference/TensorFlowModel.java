package inference;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.tensorflow.Graph;
import org.tensorflow.Result;
import org.tensorflow.Session;
import org.tensorflow.Tensor;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.ndarray.buffer.DataBuffers;
import org.tensorflow.ndarray.buffer.FloatDataBuffer;
import org.tensorflow.ndarray.buffer.LongDataBuffer;
import org.tensorflow.proto.GraphDef;
import org.tensorflow.types.TUint8;

/**
 * A frozen TensorFlow graph from the assets, run on TensorFlow Java: feed the inputs, run, then
 * fetch the outputs of the last run.
 */
public class TensorFlowModel {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Graph graph = new Graph();
    private final Session session;
    private final Map<String, Tensor> feeds = new LinkedHashMap<>();
    private String[] outputNames = new String[0];
    private Result outputs;

    /** Loads the GraphDef at modelFilename, with or without the "file:///android_asset/" prefix. */
    public TensorFlowModel(AssetManager assetManager, String modelFilename) {
        String path = modelFilename.startsWith(ASSET_PREFIX) ? modelFilename.substring(ASSET_PREFIX.length()) : modelFilename;
        try (InputStream in = assetManager.open(path)) {
            graph.importGraphDef(GraphDef.parseFrom(in));
        } catch (IOException e) {
            throw new RuntimeException("Failed to load model from '" + modelFilename + "'", e);
        }
        session = new Session(graph);
    }

    public Graph graph() {
        return graph;
    }

    /** Feeds uint8 data of the given shape to the named input of the next run. */
    public void feed(String inputName, byte[] src, long... dims) {
        feeds.put(inputName, TUint8.tensorOf(Shape.of(dims), DataBuffers.of(src, true, false)));
    }

    public void run(String[] outputNames, boolean enableStats) {
        if (outputs != null)
            outputs.close();
        Session.Runner runner = session.runner();
        for (Map.Entry<String, Tensor> feed : feeds.entrySet())
            runner.feed(feed.getKey(), feed.getValue());
        for (String name : outputNames)
            runner.fetch(name);
        try {
            outputs = runner.run();
            this.outputNames = outputNames;
        } finally {
            for (Tensor t : feeds.values())
                t.close();
            feeds.clear();
        }
    }

    /** Copies the named int64 output of the last run into dst, up to dst's length. */
    public void fetch(String outputName, long[] dst) {
        LongDataBuffer data = output(outputName).asRawTensor().data().asLongs();
        data.read(dst, 0, (int) Math.min(dst.length, data.size()));
    }

    /** Copies the named float output of the last run into dst, up to dst's length. */
    public void fetch(String outputName, float[] dst) {
        FloatDataBuffer data = output(outputName).asRawTensor().data().asFloats();
        data.read(dst, 0, (int) Math.min(dst.length, data.size()));
    }

    private Tensor output(String outputName) {
        for (int i = 0; i < outputNames.length; i++)
            if (outputNames[i].equals(outputName))
                return outputs.get(i);
        throw new IllegalArgumentException("Node '" + outputName + "' was not fetched by the last run");
    }
}
