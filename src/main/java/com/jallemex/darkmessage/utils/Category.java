/*
 * Pairs a category title with a drawable resource id, and exposes two fixed catalogues through a
 * single shared Companion instance. Both lists hold the same fifteen titles in the same order, one
 * pointing at still images and one at the matching GIF drawables, so index i names the same
 * category in each. Each call builds a fresh list.
 */
package com.jallemex.darkmessage.utils;

import com.jallemex.darkmessage.R;

import java.util.Arrays;
import java.util.List;

// Properties of category
public final class Category {
    /**
     * One shared instance, reached as Category.Companion; the private constructor below keeps
     * others from creating more.
     */
    public static final Companion Companion = new Companion();
    private String title;
    /**
     * An R.drawable resource id, passed as is to whoever loads the image.
     */
    private int imageRes;

    public Category(String title, int imageRes) {
        this.title = title;
        this.imageRes = imageRes;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getImageRes() {
        return this.imageRes;
    }

    public static final class Companion {
        /**
         * Arrays.asList gives a fixed-size list backed by the array: set works, but add or remove
         * throws UnsupportedOperationException.
         */
        public final List<Category> getCategories() {
            final List<Category> categories = Arrays.asList(new Category[]{(new Category("Politika", R.drawable.policy)), (new Category("Ekonomi", R.drawable.economy)), new Category("Teknoloji", R.drawable.it), (new Category("Sağlık", R.drawable.health)), (new Category("Psikoloji", R.drawable.psychology)), (new Category("Parapsikoloji", R.drawable.parapsychology)), (new Category("Tarih", R.drawable.history)), (new Category("Sanat", R.drawable.art)), (new Category("Spor", R.drawable.sports)), (new Category("Bilim", R.drawable.science)), (new Category("Otomotiv", R.drawable.automotive)), (new Category("Magazin", R.drawable.magazine)), (new Category("Kadın", R.drawable.woman)), (new Category("Yaşam", R.drawable.life)), (new Category("İllegal", R.drawable.illegal))});
            return categories;
        }

        /**
         * Must stay in step with getCategories: adding, removing or reordering a title in one list
         * without the other breaks the index pairing between them.
         */
        public final List<Category> getGifCategories() {
            final List<Category> categories = Arrays.asList(new Category[]{(new Category("Politika", R.drawable.policygif)), (new Category("Ekonomi", R.drawable.economygif)), new Category("Teknoloji", R.drawable.itgif), (new Category("Sağlık", R.drawable.healthgif)), (new Category("Psikoloji", R.drawable.psychologygif)), (new Category("Parapsikoloji", R.drawable.parapsychologygif)), (new Category("Tarih", R.drawable.historygif)), (new Category("Sanat", R.drawable.artgif)), (new Category("Spor", R.drawable.sportsgif)), (new Category("Bilim", R.drawable.sciencegif)), (new Category("Otomotiv", R.drawable.automotivegif)), (new Category("Magazin", R.drawable.magazinegif)), (new Category("Kadın", R.drawable.womangif)), (new Category("Yaşam", R.drawable.lifegif)), (new Category("İllegal", R.drawable.illegalgif))});
            return categories;
        }

        /**
         * Private so that the static Companion field is the only instance.
         */
        private Companion() {
        }
    }
}
