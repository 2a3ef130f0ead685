// Stand-in for Firebase Dynamic Links: DynamicLink and its parameter builders.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

/**
 * Builds the long form of a dynamic link from its parameters
 * (https://domain/?link=...&apn=...&afl=...&ibi=...&ifl=...&st=...&sd=...&si=...).
 * No service shortens it: the "short" link handed back is that long link.
 */
public class DynamicLink {
    protected DynamicLink() {
    }

    public static class Builder {
        private Uri link;
        private String domain;
        private AndroidParameters android;
        private IosParameters ios;
        private SocialMetaTagParameters social;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters android) {
            this.android = android;
            return this;
        }

        public Builder setIosParameters(IosParameters ios) {
            this.ios = ios;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters social) {
            this.social = social;
            return this;
        }

        /** A finished task; it fails when link or domain is missing. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domain == null) {
                return new Task<>(null, new IllegalArgumentException("Link and domain are required"));
            }
            String base = domain.contains("://") ? domain : "https://" + domain;
            Uri.Builder uri = Uri.parse(base).buildUpon().path("/")
                    .appendQueryParameter("link", link.toString());
            if (android != null) {
                uri.appendQueryParameter("apn", android.packageName);
                append(uri, "afl", android.fallbackUrl);
            }
            if (ios != null) {
                uri.appendQueryParameter("ibi", ios.bundleId);
                append(uri, "ifl", ios.fallbackUrl);
            }
            if (social != null) {
                append(uri, "st", social.title);
                append(uri, "sd", social.description);
                append(uri, "si", social.imageUrl);
            }
            Uri longLink = uri.build();
            // The preview link is derived locally by appending d=1 to the long link; the library
            // takes it from the shortening service's response.
            Uri previewLink = longLink.buildUpon().appendQueryParameter("d", "1").build();
            return new Task<>(new ShortDynamicLink(longLink, previewLink), null);
        }

        private static void append(Uri.Builder uri, String name, Object value) {
            if (value != null) {
                uri.appendQueryParameter(name, value.toString());
            }
        }
    }

    public static class AndroidParameters {
        final String packageName;
        final Uri fallbackUrl;

        protected AndroidParameters(String packageName, Uri fallbackUrl) {
            this.packageName = packageName;
            this.fallbackUrl = fallbackUrl;
        }

        public static class Builder {
            private final String packageName;
            private Uri fallbackUrl;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            public DynamicLink.AndroidParameters build() {
                return new DynamicLink.AndroidParameters(packageName, fallbackUrl);
            }
        }
    }

    public static class IosParameters {
        final String bundleId;
        final Uri fallbackUrl;

        protected IosParameters(String bundleId, Uri fallbackUrl) {
            this.bundleId = bundleId;
            this.fallbackUrl = fallbackUrl;
        }

        public static class Builder {
            private final String bundleId;
            private Uri fallbackUrl;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            public DynamicLink.IosParameters build() {
                return new DynamicLink.IosParameters(bundleId, fallbackUrl);
            }
        }
    }

    public static class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        protected SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public DynamicLink.SocialMetaTagParameters build() {
                return new DynamicLink.SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }
}
