/*
 * Checks that a download and its EPG detail survive a round trip through the app's greenDAO tables
 * in an in-memory SQLite database. setUp builds the DatabaseHelper without a name, opens a
 * DaoSession on its writable database and wraps it in a DownloadRepository. tearDown closes the
 * database, so each test starts with empty tables. The tests store through save(), which converts
 * the model objects with EntityConverter, then read back through the repository and rebuild models
 * from the entities. One sample EPG detail JSON, parsed with the app's Gson, serves all three
 * tests.
 */
package greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import ch.sunrise.sunrisetv.gson.GsonUtils;
import ch.sunrise.sunrisetv.model.Contributor;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.recording.Download;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.storage.database.DatabaseHelper;
import ch.sunrise.sunrisetv.storage.database.EntityConverter;
import ch.sunrise.sunrisetv.storage.download.DownloadRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The greenDAO schema of the app (DaoMaster, the DAOs, DatabaseHelper) in Robolectric's SQLite: a download is stored
 * with its EPG detail, contributors and episode info and read back the way DownloadLocalDataSource does it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadSchemaTest {

    /**
     * Equals broadcastId in EPG_DETAIL; the lookups by broadcast id depend on the two agreeing.
     */
    private static final long BROADCAST_ID = 4711L;

    /**
     * Has two contributors, one with a lower-case type, and a full episodeInfo, so the round trip
     * reaches the related tables too.
     */
    private static final String EPG_DETAIL = "{\"broadcastId\":4711,\"channelId\":\"srf1\",\"channelName\":\"SRF 1\","
            + "\"title\":\"Tatort\",\"episodeTitle\":\"Der Fall\",\"longText\":\"Ein Krimi.\",\"uiGenre\":\"crime\","
            + "\"seriesId\":\"series-7\",\"duration\":90,\"isFiller\":false,\"language\":\"de\",\"country\":\"CH\","
            + "\"productionYear\":\"2019\",\"startTime\":1574870000,\"endTime\":1574875400,"
            + "\"contributors\":[{\"name\":\"Anna Actor\",\"type\":\"ACTOR\"},{\"name\":\"Dora Director\",\"type\":\"director\"}],"
            + "\"episodeInfo\":{\"seasonNo\":2,\"episodeNo\":5,\"episodesTotalNo\":10,\"title\":\"Der Fall\",\"originalTitle\":\"The Case\"}}";

    private SQLiteDatabase db;
    private DaoSession session;
    private DownloadRepository repository;

    @Before
    public void setUp() {
        // no name: an in-memory database, created by DaoMaster.createAllTables
        db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null).getWritableDatabase();
        // The session and the repository share this db, so closing it in tearDown discards all the
        // data.
        session = new DaoMaster(db).newSession();
        repository = new DownloadRepository(session);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void downloadWithEpgDetailRoundTrips() {
        EpgDetail epgDetail = GsonUtils.getGson().fromJson(EPG_DETAIL, EpgDetail.class);
        // Built with a state and a download URL; no file path is set.
        Download download = new Download(BROADCAST_ID, DownloadState.Case.PENDING, "http://127.0.0.1/stream/4711.m3u8");

        assertTrue(save(epgDetail, download));

        DownloadEntity storedDownload = repository.searchForDownloadDetail(BROADCAST_ID);
        assertNotNull(storedDownload);
        Download restoredDownload = new Download(storedDownload);
        assertEquals(BROADCAST_ID, restoredDownload.getBroadcastId());
        assertEquals(DownloadState.Case.PENDING, restoredDownload.getCase());
        assertEquals("http://127.0.0.1/stream/4711.m3u8", restoredDownload.getDownloadUrl());

        EpgDetailEntity storedDetail = repository.searchForEpgDetail(BROADCAST_ID);
        assertNotNull(storedDetail);
        // The download row links to its detail through the detail's generated row id.
        assertEquals(storedDetail.getId().longValue(), storedDownload.getEpgDetailId());

        EpgDetail restored = new EpgDetail(storedDetail);
        assertEquals(BROADCAST_ID, restored.getBroadcastId());
        assertEquals("Tatort", restored.getTitle());
        assertEquals("srf1", restored.getChannelId());
        assertEquals(1574870000L, restored.getStartTime());
        assertEquals(1574875400L, restored.getEndTime());

        Set<String> contributors = new HashSet<>();
        for (Contributor contributor : restored.getContributors()) {
            contributors.add(contributor.getName() + "/" + contributor.getType());
        }
        Set<String> expected = new HashSet<>();
        expected.add("Anna Actor/ACTOR");
        // The JSON says "director" but the type comes back as DIRECTOR. Sets are compared because
        // the order of contributors is not asserted.
        expected.add("Dora Director/DIRECTOR");
        assertEquals(expected, contributors);

        assertNotNull(restored.getEpisodeInfo());
        assertEquals(2, restored.getEpisodeInfo().getSeasonNo());
        assertEquals(5, restored.getEpisodeInfo().getEpisodeNo());
        assertEquals(10, restored.getEpisodeInfo().getEpisodesTotalNo());
    }

    @Test
    public void updateReplacesTheDownloadOfTheSameBroadcast() {
        EpgDetail epgDetail = GsonUtils.getGson().fromJson(EPG_DETAIL, EpgDetail.class);
        assertTrue(save(epgDetail, new Download(BROADCAST_ID, DownloadState.Case.PENDING, "http://127.0.0.1/stream/4711.m3u8")));

        // A second Download for the same broadcast with no URL; updateDownload must replace the
        // stored row, not add another.
        Download downloaded = new Download(BROADCAST_ID, DownloadState.Case.DOWNLOADED);
        downloaded.setFilePath("downloads/4711");
        assertTrue(repository.updateDownload(EntityConverter.toDownloadEntity(downloaded)));

        List<DownloadEntity> all = repository.getAllDownloadDetails();
        // A single row shows the update matched on the broadcast instead of inserting.
        assertEquals(1, all.size());
        Download restored = new Download(all.get(0));
        assertEquals(DownloadState.Case.DOWNLOADED, restored.getCase());
        assertEquals("downloads/4711", restored.getRelativeFilePath());
        // the download URL of the first save is kept
        assertEquals("http://127.0.0.1/stream/4711.m3u8", restored.getDownloadUrl());
    }

    @Test
    public void deleteRemovesTheDownloadAndItsDetail() {
        EpgDetail epgDetail = GsonUtils.getGson().fromJson(EPG_DETAIL, EpgDetail.class);
        assertTrue(save(epgDetail, new Download(BROADCAST_ID, DownloadState.Case.PENDING, "http://127.0.0.1/stream/4711.m3u8")));

        // Deletes by broadcast id; the assertions below check that the detail, contributors and
        // episode info were removed too.
        assertTrue(repository.deleteDownload(BROADCAST_ID));

        assertNull(repository.searchForDownloadDetail(BROADCAST_ID));
        assertNull(repository.searchForEpgDetail(BROADCAST_ID));
        // These count whole tables, so any leftover contributor or episode row fails the test.
        assertEquals(0, session.getContributorEntityDao().count());
        assertEquals(0, session.getEpisodeInfoEntityDao().count());
        assertFalse(repository.getAllDownloadDetails().iterator().hasNext());
    }

    /** Stores the download as DownloadLocalDataSource.saveDownload does. */
    private boolean save(EpgDetail epgDetail, Download download) {
        // Contributors are converted one by one, episode info is taken from the detail, and all
        // four go to saveDownload in one call.
        List<ContributorEntity> contributors = new ArrayList<>();
        for (Contributor contributor : epgDetail.getContributors()) {
            contributors.add(EntityConverter.toContributorEntity(contributor));
        }
        return repository.saveDownload(EntityConverter.toDownloadEntity(download),
                EntityConverter.toEpgDetailEntity(epgDetail),
                EntityConverter.toEpisodeInfoEntity(epgDetail.getEpisodeInfo()), contributors);
    }
}
