package com.gamesec;

/**
 * Game values the host SDK knows (user id, region, game id, ...), asked for by key; null when
 * unknown.
 */
public interface GameDataLoader {
    String query(String key);
}
