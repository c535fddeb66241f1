/*
 * A named list of components, sent on demand with optional variables.
 */
package com.galbeza.advancedannouncements.model;

import java.util.List;

public record AnnouncementTemplate(String name, List<AnnouncementComponent> components) {
}
