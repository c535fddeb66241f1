/*
 * A named announcement, broadcast again every intervalTicks server ticks.
 */
package com.galbeza.advancedannouncements.model;

import java.util.List;

public record AnnouncementEvent(String name, long intervalTicks, List<AnnouncementComponent> components) {
}
