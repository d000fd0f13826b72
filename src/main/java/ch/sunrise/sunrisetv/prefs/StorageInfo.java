package ch.sunrise.sunrisetv.prefs;

import android.os.Environment;
import android.os.StatFs;

/**
 * A static class providing simple way to check storage space.
 */
public final class StorageInfo {

    /**
     * @return total amount of storage (bytes)
     */
    public static long getTotalStorageBytes() {
        // Both values are for the data partition. For example, 4096-byte blocks times 1,000,000
        // blocks gives 4,096,000,000 bytes.
        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        final long blockSize = stat.getBlockSizeLong();
        final long totalBlocks = stat.getBlockCountLong();

        return totalBlocks * blockSize;
    }

    /**
     * @return available amount of storage (bytes)
     */
    public static long getAvailableStorageBytes() {
        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        final long blockSize = stat.getBlockSizeLong();
        // Counts only blocks available to apps, not blocks reserved for the system.
        final long availableBlocks = stat.getAvailableBlocksLong();

        return availableBlocks * blockSize;
    }

}
