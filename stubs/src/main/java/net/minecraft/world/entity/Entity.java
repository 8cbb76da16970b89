// Stand-in for Minecraft's Entity (net.minecraft.world.entity), which no registry here serves.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private final EntityType<?> type;
    protected Level level;
    protected BlockPos position = new BlockPos(0, 64, 0);

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public BlockPos blockPosition() { return position; }
    public void setPos(BlockPos pos) { this.position = pos; }
    /**
     * Always the type's name; the real Entity shows a custom name first when one is set.
     */
    public Component getName() { return type.getDescription(); }
}
