// Stand-in for the material-dialogs library: short name of GravityEnum, implemented by that enum.
package com.afollestad.materialdialogs;

public interface e {
    GravityEnum CENTER = GravityEnum.CENTER;
}
