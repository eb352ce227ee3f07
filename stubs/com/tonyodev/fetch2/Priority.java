// Stand-in for Fetch2 (com.tonyodev.fetch2, JCenter / JitPack only): Priority, the order queued downloads start in.
package com.tonyodev.fetch2;

public enum Priority {
    LOW, NORMAL, HIGH
}
