package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.MusicDataDao;
import com.belroria.carinternet.entity.MusicData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocusMusicTest extends MediaTest {

    private static MusicData track(String bmid, String name, int isDefault) throws Exception {
        MusicData music = new MusicData();
        music.bmid = bmid;
        music.name = name;
        music.url = "http://service.example/music/" + bmid + ".mp3";
        File file = new File(Constant.VIDEO_MUSICDATA, bmid + ".mp3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[128]);
        music.path = file.getPath();
        music.isDefault = isDefault;
        MusicDataDao.save(music);
        return music;
    }

    /** The trail's background music: a tapped track plays looped, can become the default, and cancel clears the default. */
    @Test
    public void pickPlayAndClearDefault() throws Exception {
        MediaFixtures.signIn();
        MusicDataDao.deleteAll();
        track("11", "A 清晨", 1);
        track("12", "B 公路", 0);
        LocusMusicActivity activity = Robolectric.buildActivity(LocusMusicActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_music);
        TestSupport.waitFor(() -> list.getChildCount() == 2);

        list.performItemClick(list.getChildAt(1), 1, 1);
        TestSupport.waitFor(() -> true);
        MediaPlayer player = TestSupport.field(activity, "mediaPlayer");
        assertTrue(player.isPlaying() && player.isLooping());
        list.getChildAt(1).findViewById(R.id.tv_default).performClick();
        assertEquals("12", MusicDataDao.getMusicDataByDef("1").bmid);

        activity.findViewById(R.id.tv_cancel).performClick();
        assertNull(MusicDataDao.getMusicDataByDef("1"));
    }
}
