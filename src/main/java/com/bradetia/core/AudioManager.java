/*
 * Plays short MP3 effects through the JLayer Player on a cached thread pool, using bytes read into
 * memory once, when the single shared instance is first requested. Each preloaded sound keeps its
 * bytes in soundData and a last-play timestamp in lastPlayTimes. playSound reads both and drops
 * the call when sound is muted, the name is unknown, or the same sound played within MIN_INTERVAL.
 * Otherwise it decodes a fresh stream from the stored bytes on a pool thread. dispose shuts the
 * pool down so its idle threads stop holding the program open.
 */
package com.bradetia.core;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javazoom.jl.player.Player;

public class AudioManager {
    private static AudioManager instance;
    private final ExecutorService audioExecutor;
    private boolean isMuted = false;
    private final Map<String, byte[]> soundData;
    private final Map<String, AtomicLong> lastPlayTimes;
    /**
     * Throttle window in milliseconds, kept per sound name: after a play at 1000, a call at 1050
     * is dropped (50 < 100) and one at 1120 plays.
     */
    private static final long MIN_INTERVAL = 100; // Minimum 100ms between same sound

    private AudioManager() {
        audioExecutor = Executors.newCachedThreadPool();
        soundData = new HashMap<>();
        lastPlayTimes = new HashMap<>();
        
        // Preload common sounds
        preloadSound("walking", "/sounds/walking.mp3");
        preloadSound("item", "/sounds/item.mp3");
        preloadSound("interact-computer", "/sounds/interact-computer.mp3");
        
        System.out.println("DEBUG: AudioManager initialized");
    }

    private void preloadSound(String name, String resourcePath) {
        try {
            System.out.println("DEBUG: Preloading sound: " + name);
            // A missing resource leaves the name out of both maps, so later playSound calls for it
            // return silently.
            InputStream is = getClass().getResourceAsStream(resourcePath);
            if (is == null) {
                System.err.println("Could not find sound resource: " + resourcePath);
                return;
            }
            
            // Read the entire sound file into memory
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[4096];
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
            
            soundData.put(name, buffer.toByteArray());
            // Starting at 0 lets the first playSound pass the interval check, because now minus 0
            // is far above 100.
            lastPlayTimes.put(name, new AtomicLong(0));
            is.close();
            
            // Test the sound immediately
            ByteArrayInputStream testStream = new ByteArrayInputStream(soundData.get(name));
            // Building a Player over the stored bytes and closing it at once sets up the decoder
            // without playing anything. A failure here is reported as a preload failure, but the
            // bytes already put into both maps stay there.
            Player testPlayer = new Player(new BufferedInputStream(testStream));
            testPlayer.close();
            System.out.println("DEBUG: Sound " + name + " preloaded successfully");
            
        } catch (Exception e) {
            System.err.println("Failed to preload sound: " + name);
            e.printStackTrace();
        }
    }

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public void playSound(String name) {
        // Quick checks before calling audioExecutor
        byte[] data = soundData.get(name);
        AtomicLong lastPlayTime = lastPlayTimes.get(name);
        
        if (isMuted || data == null || lastPlayTime == null) {
            return;
        }

        // Check if enough time has passed since last play
        long now = System.currentTimeMillis();
        // compareAndSet below expects this value, so two callers that read the same value race
        // there and only the winner submits playback; the other returns without sound.
        long last = lastPlayTime.get();
        
        if (now - last < MIN_INTERVAL) {
            // Too soon to play this sound again
            System.out.println("DEBUG: Skipping sound " + name + ", too soon after last play");
            return;
        }
        
        // Try to update the last play time
        if (lastPlayTime.compareAndSet(last, now)) {
            // We won the race to play this sound
            audioExecutor.submit(() -> {
                try {
                    System.out.println("DEBUG: Playing sound: " + name);
                    ByteArrayInputStream bis = new ByteArrayInputStream(data);
                    Player player = new Player(new BufferedInputStream(bis));
                    // play blocks this pool thread until the clip ends, so sounds that overlap
                    // each take their own thread from the cached pool.
                    player.play();
                    player.close();
                } catch (Exception e) {
                    System.err.println("Failed to play sound: " + name);
                    e.printStackTrace();
                }
            });            
        }
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void dispose() {
        // shutdown lets clips already submitted finish but rejects new tasks, so a playSound that
        // reaches submit after this throws.
        audioExecutor.shutdown();
    }
}
