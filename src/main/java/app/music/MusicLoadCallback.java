/*
 * Receives the outcome of an asynchronous load: parsed items with config, or failure.
 */
package app.music;

import java.util.List;

import model.AppConfig;
import model.MusicItem;

public interface MusicLoadCallback{
    void onMusicLoaded(List<MusicItem> musicList, AppConfig config);
    void onLoadFailed();
}
