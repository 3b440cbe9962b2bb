package com.soldaren.blelib.base;

import java.util.List;
import java.util.UUID;

/**
 * What a scan keeps: advertisements whose name is one of the names, whose service UUIDs hold every
 * UUID, and whose name starts and ends as given. A null or empty condition lets everything through.
 */
public class BleFilter {
    private final List<String> names;
    private final List<UUID> uuids;
    private final String prefix;
    private final String suffix;

    public BleFilter(List<String> names, List<UUID> uuids, String prefix, String suffix) {
        this.names = names;
        this.uuids = uuids;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public boolean isContainName(String name) {
        return names == null || names.isEmpty() || names.contains(name);
    }

    public boolean isContainUuid(List<UUID> advertised) {
        return uuids == null || uuids.isEmpty() || (advertised != null && advertised.containsAll(uuids));
    }

    public boolean startWith(String name) {
        return prefix == null || prefix.isEmpty() || (name != null && name.startsWith(prefix));
    }

    public boolean endWith(String name) {
        return suffix == null || suffix.isEmpty() || (name != null && name.endsWith(suffix));
    }
}
