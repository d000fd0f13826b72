/*
 * Marker interface with no methods, implemented by DownloadRepository.
 */
package ch.sunrise.sunrisetv.storage.download;

public interface DownloadDataSource {

}
