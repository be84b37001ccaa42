/*
 * Limits annotated ints to Banner's LIGHTER, NORMAL or DARKER constants for source-level checks.
 */
package com.taldavia.nativeo.banner;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({Banner.LIGHTER, Banner.NORMAL, Banner.DARKER})
@Retention(RetentionPolicy.SOURCE)
public @interface BannerColorDef
{
}
