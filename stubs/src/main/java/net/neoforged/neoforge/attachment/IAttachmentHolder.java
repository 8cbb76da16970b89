// Stand-in for NeoForge's IAttachmentHolder (net.neoforged.neoforge.attachment), which no registry here serves.
package net.neoforged.neoforge.attachment;

public interface IAttachmentHolder {
    <T> T getData(AttachmentType<T> type);
}
