/*
 * Binds a mixed list of Item objects to list rows of three kinds: section headers, an
 * auto-scrolling pager row, and article or video rows. getView either reuses or rebuilds a row
 * view and keeps a Holder in the view's tag. It then fills the row according to the item's class,
 * loading images through the shared ImageLoader. The pager row owns a ViewPager fed by
 * ScreenSlidePagerAdapter, and its holder keeps a Runnable posted on the pager that advances the
 * pages. getView calls clean() on a holder before dropping its view, so the callback stops.
 */
package com.welririo.ciaksocialtv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;

public class PostsListViewAdapter extends ArrayAdapter<Item> {

        /**
         * Resource id 0 is passed because getView inflates its own layouts rather than relying on
         * ArrayAdapter's default view creation.
         */
        public PostsListViewAdapter(Context context) {
            super(context, 0);
            this.context = context;
        }
        /**
         * Used only to get the inflater service in getView; other code reaches the context through
         * ArrayAdapter's getContext().
         */
        Context context;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Item item = getItem(position);
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Holder holder;
            // A recycled view is reused only when its holder fits the item. It is rebuilt when
            // there is no view, when the item is the pager row or the old view held one, when
            // section and non-section disagree, or when an article or video item meets a row
            // tagged for the other kind. Before it is replaced, the old holder's clean() runs, so
            // a pager timer stops posting to the discarded view.
            if (convertView == null ||
                    item.isUltimaOra() || (convertView.getTag() instanceof UltimaOraHolder) ||
                    (item.isSection() && !(convertView.getTag() instanceof SeparatoreHolder) ) ||
                    (!item.isSection() && (convertView.getTag() instanceof SeparatoreHolder) ) ||
                    (item instanceof ArticleItemData && (convertView.getTag() instanceof ViewHolder) && ((Holder)convertView.getTag()).getType() != "post") ||
                    (item instanceof VodItemData && (convertView.getTag() instanceof ViewHolder) && ((Holder)convertView.getTag()).getType() != "cstv")
                    ) {
                // if it's not recycled, initialize some attributes
                if (convertView != null && convertView.getTag() instanceof Holder) {
                    ((Holder)convertView.getTag()).clean();
                }

                if (item.isSection()) {
                    convertView = mInflater.inflate(R.layout.head_list_item, null);
                    // The holder kind follows the item kind; later binding uses the holder's
                    // isSection and isPager to decide what to fill.
                    holder = new SeparatoreHolder();
                    ((SeparatoreHolder) holder).imgImmagine = (ImageView) convertView.findViewById(R.id.logo);
                    ((SeparatoreHolder) holder).txtNome = (TextView) convertView.findViewById(R.id.nome);
                } else if (item.isUltimaOra()) {
                    convertView = mInflater.inflate(R.layout.ultima_ora_list_item, null);
                    holder = new UltimaOraHolder();
                    ((UltimaOraHolder) holder).mPager = (ViewPager) convertView.findViewById(R.id.pager);
                } else {
                    // Article and video rows share ViewHolder; its type field records which layout
                    // was inflated, so a later recycle can spot a mismatch.
                    holder = new ViewHolder();

                    if (item instanceof ArticleItemData) {
                        convertView = mInflater.inflate(R.layout.post_list_item, null);
                        ((ViewHolder)holder).type = "post";
                    } else if (item instanceof VodItemData) {
                        convertView = mInflater.inflate(R.layout.cstv_list_item, null);
                        ((ViewHolder)holder).type = "cstv";
                    }

                    ((ViewHolder) holder).txtRiassunto = (TextView) convertView.findViewById(R.id.riassunto);
                    ((ViewHolder) holder).txtTitolo = (TextView) convertView.findViewById(R.id.articleTitle);
                    ((ViewHolder) holder).txtData = (TextView) convertView.findViewById(R.id.data);
                    ((ViewHolder) holder).imgImmagine = (ImageView) convertView.findViewById(R.id.articleImage);
                    ((ViewHolder) holder).imgPlay = (ImageView) convertView.findViewById(R.id.play);
                    ((ViewHolder) holder).labels = (LinearLayout) convertView.findViewById(R.id.labelsContainer);
                    ((ViewHolder) holder).loader = convertView.findViewById(R.id.loader);
                }

                // The holder travels with the view in its tag, which is what the reuse test above
                // inspects.
                convertView.setTag(holder);
            }
            else {
                 // Reuse branch: the test above has already checked that the tag's holder kind
                 // fits the item, so these casts match.
                 if (item.isSection()) {
                    holder = (SeparatoreHolder) convertView.getTag();
                } else if (item.isUltimaOra()) {
                    holder = (UltimaOraHolder) convertView.getTag();

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            }
            // get data from article
             if (holder.isSection()) {
                ((SeparatoreHolder) holder).txtNome.setText(((SeparatoreItemData) item).nome);
                ((SeparatoreHolder) holder).imgImmagine.setImageBitmap(null);
                // The header image is cleared just before this, so a recycled header does not show
                // the old picture while the new one loads.
                ImageLoader.getInstance().displayImage(((SeparatoreItemData) item).immagine, ((SeparatoreHolder) holder).imgImmagine);
            } else if (holder.isPager()) {
                ((UltimaOraHolder) holder).setPagerAdapter(new ScreenSlidePagerAdapter(((UltimaOraItemData) item).items));
            } else if (item instanceof ArticleItemData) {
                 ((ViewHolder) holder).txtTitolo.setText(((ArticleItemData) item).titolo);
                 ((ViewHolder) holder).txtRiassunto.setText(((ArticleItemData) item).riassunto);
                 ((ViewHolder) holder).txtData.setText(((ArticleItemData) item).data);
                 ((ViewHolder) holder).imgImmagine.setImageBitmap(null);
                 ((ViewHolder) holder).loader.setVisibility(View.VISIBLE);
                 // The holder is copied to a final local so the listener can hide this row's
                 // spinner, just made visible, when the image arrives; the spinner stays visible
                 // if loading fails or is cancelled.
                 final Holder capturedHolder = holder;
                 // The empty callbacks satisfy the listener interfaces; only completion changes
                 // the row.
                 ImageLoader.getInstance().displayImage(((ArticleItemData) item).immagine, ((ViewHolder) holder).imgImmagine,
                         new DisplayImageOptions.Builder().build(),
                         new ImageLoadingListener() {
                             @Override
                             public void onLoadingStarted(String imageUri, View view) {

                             }

                             @Override
                             public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                             }

                             @Override
                             public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                 ((ViewHolder) capturedHolder).loader.setVisibility(View.GONE);
                             }

                             @Override
                             public void onLoadingCancelled(String imageUri, View view) {

                             }
                         },
                         new ImageLoadingProgressListener() {
                             @Override
                             public void onProgressUpdate(String imageUri, View view, int current, int total) {

                             }
                         });
            } else if (item instanceof VodItemData) {

                // Same final capture as the article branch, so the listener hides this video row's
                // spinner on completion.
                final Holder capturedHolder = holder;

                ((ViewHolder) holder).txtTitolo.setText(((VodItemData) item).titolo + " - " + ((VodItemData) item).format);
                ((ViewHolder) holder).txtRiassunto.setText(((VodItemData) item).riassunto);
                ((ViewHolder) holder).txtData.setText(((VodItemData) item).data);
                ((ViewHolder) holder).imgImmagine.setImageBitmap(null);
                ((ViewHolder) holder).loader.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).imgPlay.setImageDrawable(FontIconDrawable.inflate(getContext(), R.xml.play_circle_filled));

                // Same loading flow as articles; the play icon set above stays over the thumbnail.
                ImageLoader.getInstance().displayImage(((VodItemData) item).immagine, ((ViewHolder) holder).imgImmagine,
                        new DisplayImageOptions.Builder().build(),
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                ((ViewHolder) capturedHolder).loader.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        },
                        new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                            }
                        });
            }

            // Returns either the reused view or the newly inflated one, with its holder in the
            // tag.
            return convertView;
        }
        /**
         * Header holder: isSection returns true, so getView binds it with SeparatoreItemData
         * fields.
         */
        private class SeparatoreHolder implements Holder {
            ImageView imgImmagine;
            TextView txtNome;
            public String type;
            @Override
            public boolean isSection() {
                return true;
            }

            @Override
            public String getType() {
                return type;
            }

            @Override
            public boolean isPager() {
                return false;
            }

            /**
             * Nothing to release, since only the pager holder schedules work.
             */
            @Override
            public void clean() {

            }
        }
        /**
         * Shared by article and video rows; type is post or cstv, set when the row is inflated and
         * read by the reuse test.
         */
        private class ViewHolder implements Holder {
            TextView txtTitolo;
            TextView txtRiassunto;
            TextView txtData;
            ImageView imgImmagine;
            ImageView imgPlay;
            LinearLayout labels;
            /**
             * Progress view shown while the row image loads and hidden when loading completes.
             */
            View loader;
            public String type;
            @Override
            public boolean isSection() {
                return false;
            }

            @Override
            public String getType() {
                return type;
            }

            @Override
            public boolean isPager() {
                return false;
            }

            @Override
            public void clean() {

            }
        }
        /**
         * Pager-row holder that tracks the next page to show and the page count for the
         * auto-advance loop.
         */
        private class UltimaOraHolder implements Holder {
            public ViewPager mPager;

            /**
             * Index of the next page to show, advanced after each move.
             */
            private Integer currentPage = 0;
            private Integer pages = 0;
            /**
             * Milliseconds between automatic page moves.
             */
            public static final int DELAY = 3000;

            @Override
            public boolean isSection() {
                return false;
            }

            @Override
            public boolean isPager() {
                return true;
            }

            /**
             * Sets the adapter, starts the rotation at once, then records the page count. Because
             * run() executes before pages is set, the first call compares against the old count,
             * which is 0 for a new holder; with currentPage also 0, it shows page 0 and schedules
             * the next step.
             */
            public void setPagerAdapter(PagerAdapter adapter) {
                mPager.setAdapter(adapter);
                mRunnable.run();
                pages = adapter.getCount();
            }

            @Override
            public String getType() {
                return "pager";
            }

            // Advances the pager one page every DELAY ms, wrapping back to the first page
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wraps around: with 3 pages the shown indices go 0, 1, 2, and when
                    // currentPage reaches 3 it resets to 0.
                    if (currentPage == pages) {
                        currentPage = 0;
                    }
                    // If setCurrentItem throws IllegalArgumentException, the repost below is
                    // skipped, which ends the rotation for this holder.
                    try {
                        // The post-increment shows the current index, then advances it for the
                        // next run.
                        mPager.setCurrentItem(currentPage++, true);

                        // Reposts itself on the pager's message queue, so the loop continues until
                        // clean() removes it.
                        mPager.postDelayed(mRunnable, DELAY);
                    } catch (IllegalArgumentException ex) {
                    }
                }
            };
            @Override
            public void clean() {
                // Removes pending posts of this runnable, so a discarded pager row stops
                // advancing.
                mPager.removeCallbacks(mRunnable);
            }
        }


        /**
         * Builds one page per item for the pager row, each inflated from the video row layout
         * whatever the item's type.
         */
        private class ScreenSlidePagerAdapter extends PagerAdapter {
            ArrayList<Item> items;

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            public ScreenSlidePagerAdapter(ArrayList<Item> items) {
                this.items = items;
            }

            @Override
            public Object instantiateItem(ViewGroup collection, final int position) {
                // attachToRoot is false because the view is added to the container explicitly at
                // the end.
                ViewGroup rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cstv_list_item, collection, false);
                // Each page opens the matching detail activity; position is final, so the listener
                // reads the item this page was built for.
                rootView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = null;
                        if (items.get(position) instanceof VodItemData) {
                             i = new Intent(getContext(), VodActivity.class);
                            // The cast requires the item to implement Parcelable; the extra keys
                            // match the ones NotificaPost uses for the same activities.
                            i.putExtra("vodItemData", (Parcelable) items.get(position));
                        }else if (items.get(position) instanceof ArticleItemData) {
                            i = new Intent(getContext(), ArticleActivity.class);
                            i.putExtra("articleItemData", (Parcelable) items.get(position));
                        }
                        // For an item of any other type, a tap does nothing.
                        if (i != null) getContext().startActivity(i);
                    }
                });

                ImageView imgImmagine;
                ImageView imgPlay;
                TextView txtTitolo;
                TextView txtData;
                LinearLayout labels;
                View loader;

                imgImmagine = (ImageView) rootView.findViewById(R.id.articleImage);
                imgPlay = (ImageView) rootView.findViewById(R.id.play);
                txtTitolo = (TextView) rootView.findViewById(R.id.articleTitle);
                txtData = (TextView) rootView.findViewById(R.id.data);
                labels = (LinearLayout) rootView.findViewById(R.id.labelsContainer);
                loader = rootView.findViewById(R.id.loader);

                // Article pages set no play icon; only the video branch below sets one.
                if (items.get(position) instanceof ArticleItemData) {

                    txtTitolo.setText(((ArticleItemData) items.get(position)).titolo);
                    txtData.setText(((ArticleItemData) items.get(position)).data);

                    // A final copy lets the listener hide this page's spinner once the image
                    // arrives.
                    final View finalLoader = loader;
                    ImageLoader.getInstance().displayImage(((ArticleItemData) items.get(position)).immagine, imgImmagine,
                            new DisplayImageOptions.Builder().build(),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    finalLoader.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            },
                            new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                                }
                            });

                } else  if (items.get(position) instanceof VodItemData) {


                    // Video titles append the format, as the list rows do.
                    txtTitolo.setText(((VodItemData) items.get(position)).titolo + " - " + ((VodItemData) items.get(position)).format);
                    txtData.setText(((VodItemData) items.get(position)).data);


                    // The play icon marks the page as a video.
                    imgPlay.setImageDrawable(FontIconDrawable.inflate(getContext(), R.xml.play_circle_filled));

                    final View finalLoader = loader;
                    ImageLoader.getInstance().displayImage(((VodItemData) items.get(position)).immagine, imgImmagine,
                            new DisplayImageOptions.Builder().build(),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    finalLoader.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            },
                            new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                                }
                            });
                }
                // The pager expects instantiateItem to add the page to the container itself.
                collection.addView(rootView);
                return rootView;
            }

            @Override
            public void destroyItem(ViewGroup collection, int position, Object view) {
                // Removes the page view that instantiateItem added, when the pager drops that
                // page.
                collection.removeView((View) view);
            }

            @Override
            public int getCount() {
                // The count comes from the list given at construction, which is held by reference.
                return items.size();
            }
        }
    }
