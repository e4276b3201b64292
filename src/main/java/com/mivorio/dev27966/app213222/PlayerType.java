/*
 * Sent by ordinal, so reordering the constants changes what the services receive; STREAM is 0.
 */
package com.mivorio.dev27966.app213222;

/**
 * How the screens have tracks played; the services are told its ordinal as PLAYER_TYPE.
 */
public enum PlayerType {
	STREAM;
}
