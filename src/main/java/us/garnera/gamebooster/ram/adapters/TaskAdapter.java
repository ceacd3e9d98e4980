/*
 * Shows RewardTask entries as cards with an icon, a banner, a title, a credit amount and a
 * description, and loads the two images with Glide. A tap passes the card's current adapter
 * position to an OnTaskItemClick listener, which must be set before any tap. Item ids are simply
 * the positions.
 */
package us.garnera.gamebooster.ram.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import us.garnera.gamebooster.ram.R;
import us.garnera.gamebooster.ram.classes.RewardTask;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {

    private ArrayList<RewardTask> tasks;
    private OnTaskItemClick listener;

    public interface OnTaskItemClick{
        void onItemClick(int adapterPosition);
    }

    public TaskAdapter(ArrayList<RewardTask> tasks) {
        this.tasks = tasks;
    }

    public void setListener(OnTaskItemClick listener){
        this.listener = listener;
    }

    @Override
    public TaskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reward_item, parent, false);
        return new TaskAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TaskAdapter.ViewHolder holder, final int position) {
        // Both images show the task_video drawable until the task's image has loaded. Loading into
        // an ImageView replaces any earlier Glide request on it, so a recycled card does not end
        // up with the previous task's picture.
        Glide.with(holder.itemView).load(tasks.get(position).getIcon()).placeholder(R.drawable.task_video).into(holder.icon);
        Glide.with(holder.itemView).load(tasks.get(position).getBanner()).placeholder(R.drawable.task_video).into(holder.banner);
        holder.title.setText(tasks.get(position).getTitle());
        // The credit value is turned into a String first, so setText shows it as text.
        holder.creditAmount.setText(String.valueOf(tasks.get(position).getCredits()));
        holder.description.setText(tasks.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView creditAmount;
        ImageView icon;
        TextView description;
        ImageView banner;

        public ViewHolder(View itemView) {
            super(itemView);
            title= itemView.findViewById(R.id.task_title);
            creditAmount= itemView.findViewById(R.id.credit_amount);
            icon= itemView.findViewById(R.id.task_icon);
            description= itemView.findViewById(R.id.task_desc_long);
            banner = itemView.findViewById(R.id.img_banner);

            // The position is read at tap time, so it matches the card's current place in the
            // list.
            itemView.setOnClickListener(view -> listener.onItemClick(getAdapterPosition()));
        }
    }

    @Override
    public long getItemId(int position) {
        // The id names a place in the list, not a task: after an insert at index 0, id 0 belongs
        // to the new task and the old one becomes id 1.
        return position;
    }
}
