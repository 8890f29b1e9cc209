package setup;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Initialises Fresco once, before any SimpleDraweeView inflates. Buffer memory chunks decode photos
 * without Fresco's native library.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    public static void init(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .build());
        }
    }
}
