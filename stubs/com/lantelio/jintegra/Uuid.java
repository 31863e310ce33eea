// Stand-in for the bridge library's Uuid, which cannot be had here: a new random UUID.
package com.lantelio.jintegra;

import java.util.UUID;

public class Uuid
{
  private final UUID uuid = UUID.randomUUID();

  public String toString()
  {
    return uuid.toString();
  }
}
