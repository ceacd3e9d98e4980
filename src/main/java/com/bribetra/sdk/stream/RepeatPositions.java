/*
 * Describes where ad slots sit in a stream mixing ads and content: sorted fixed slots, then
 * optionally one slot after every repeatInterval content items past the last fixed one. It
 * converts between content and stream indexes as if each slot held an ad, tests for slots and
 * lists them in a range; Builder needs fixed positions or a nonzero interval.
 */
package com.bribetra.sdk.stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RepeatPositions {
    /**
     * Sorted ascending by the constructor; the loops over it stop at the first value past their
     * bound.
     */
    private List<Integer> fixedPositions = new ArrayList();
    private int repeatInterval = 0;

    /**
     * Returns slots in [from, to) in ascending order, fixed ones first since repeat slots lie past
     * the last fixed one. Example: fixed {2}, interval 3, range 0 to 12 gives [2, 6, 10].
     */
    public List<Integer> getPositionsBetween(int from, int to) {
        List<Integer> results = new ArrayList();
        Iterator it = this.fixedPositions.iterator();

        int pos;
        while (it.hasNext()) {
            pos = (Integer) it.next();
            if (pos >= to) {
                break;
            }

            if (pos >= from) {
                results.add(pos);
            }
        }

        if (this.repeatInterval > 0) {
            pos = this.getFirstRepeatPosition();

            while (pos < to) {
                if (pos >= from) {
                    results.add(pos);
                }
                pos += this.repeatInterval + 1;
            }
        }

        return results;
    }

    public Integer getLastFixedPosition() {
        if(this.fixedPositions.size() == 0) {
            return null;
        } else {
            return this.fixedPositions.get(this.fixedPositions.size() - 1);
        }
    }

    /**
     * Negative indexes are never slots. Example: fixed {2}, interval 3: stream 6 shifts to 3 and
     * (3 + 1) % 4 == 0, so it is a slot; stream 5 shifts to 2 and is not.
     */
    public boolean isAdPosition(int streamPosition) {
        if (streamPosition < 0) {
            return false;
        } else if (this.fixedPositions.contains(streamPosition)) {
            return true;
        } else if (this.repeatInterval == 0) {
            return false;
        } else {
            Integer lastFixedPos = this.getLastFixedPosition();
            if (lastFixedPos != null) {
                streamPosition -= lastFixedPos + 1;
            }

            if (streamPosition <= 0) {
                return false;
            } else {
                return (streamPosition + 1) % (this.repeatInterval + 1) == 0;
            }
        }
    }

    public int getRepeatInterval() {
        return this.repeatInterval;
    }

    private RepeatPositions(Builder builder) {
        this.repeatInterval = builder.repeatInterval;
        // The builder's set is copied into a new list and sorted, so later Builder calls do not
        // change this instance.
        this.fixedPositions = new ArrayList(builder.positions);
        Collections.sort(this.fixedPositions);
    }

    /**
     * Each fixed slot at or before the running index pushes content one place down, then repeat
     * slots are added. Example: fixed {2}, interval 3: content 5 becomes 6, then (6 - 3) / 3 = 1
     * repeat slot, giving stream 7.
     */
    public int toStreamPosition(int contentPosition) {
        Iterator iterator = this.fixedPositions.iterator();

        while (iterator.hasNext()) {
            int fixed = (Integer) iterator.next();
            if (fixed > contentPosition) {
                break;
            }

            ++contentPosition;
        }

        if (this.repeatInterval > 0) {
            Integer lastFixedPos = this.getLastFixedPosition();
            int adjustedContentPosition = 0;
            if (lastFixedPos != null) {
                adjustedContentPosition = contentPosition - (lastFixedPos + 1);
            } else {
                adjustedContentPosition = contentPosition;
            }

            if (adjustedContentPosition > 0) {
                adjustedContentPosition /= this.repeatInterval;
                contentPosition += adjustedContentPosition;
            }
        }

        return contentPosition;
    }

    public List<Integer> getFixedPositions() {
        return Collections.unmodifiableList(this.fixedPositions);
    }

    /**
     * Example: interval 3 gives 3 with no fixed slots, or 6 with last fixed slot 2.
     */
    public int getFirstRepeatPosition() {
        if (this.repeatInterval <= 0) {
            return -1;
        } else {
            Integer lastFixedPos = this.getLastFixedPosition();
            return lastFixedPos == null ? this.repeatInterval : lastFixedPos + this.repeatInterval + 1;
        }
    }

    /**
     * Returns -1 for a slot; otherwise subtracts fixed slots below the index and repeat slots
     * before it. Example: fixed {2}, interval 3, stream 7: one fixed slot plus (7 - 3 + 1) / 4 = 1
     * repeat slot gives content 5.
     */
    public int toContentPosition(int streamPosition) {
        if (this.isAdPosition(streamPosition)) {
            return -1;
        } else {
            int offset = 0;

            Iterator iterator;
            // The condition consumes each fixed slot below streamPosition and the update counts
            // it.
            for(iterator = this.fixedPositions.iterator(); iterator.hasNext() && (Integer)iterator.next() < streamPosition; ++offset) {
                ;
            }

            if (this.repeatInterval > 0) {
                Integer lastFixedPos = this.getLastFixedPosition();
                int adjustedPosition = 0;
                if (lastFixedPos != null) {
                    adjustedPosition = streamPosition - (lastFixedPos + 1);
                } else {
                    adjustedPosition = streamPosition;
                }

                if (adjustedPosition > 0) {
                    ++adjustedPosition;
                    adjustedPosition /= this.repeatInterval + 1;
                    offset += adjustedPosition;
                }
            }

            return streamPosition - offset;
        }
    }

    public static class Builder {
        /**
         * A set, so a repeated position counts once.
         */
        private Set<Integer> positions = new HashSet();
        private int repeatInterval = 0;

        public Builder() {
        }

        public Builder addPosition(int position) {
            this.positions.add(position);
            return this;
        }

        public Builder setRepeatInterval(int repeatInterval) {
            this.repeatInterval = repeatInterval;
            return this;
        }

        public Builder addPositions(int... positions) {
            int count = positions.length;

            for (int index = 0; index < count; ++index) {
                int position = positions[index];
                this.addPosition(position);
            }

            return this;
        }

        public RepeatPositions build() {
            if (this.positions.size() == 0 && this.repeatInterval == 0) {
                throw new IllegalStateException("No predefined position or repeat frequency provided. At least one of the two must be provided.");
            } else {
                return new RepeatPositions(this);
            }
        }
    }
}
