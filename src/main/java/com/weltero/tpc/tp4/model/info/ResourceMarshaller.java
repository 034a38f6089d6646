/*
 * Converts a Resource to and from a binary stream. marshall writes an int marker (-1 for null, 0
 * otherwise), then refresh and the eight string fields through MarshallerUtils, and unmarshall
 * reads them back in the same order. The stream carries no field names, so both methods must keep
 * the exact same field order; reordering or adding a field in only one of them would shift every
 * later value.
 */
package com.weltero.tpc.tp4.model.info;

import com.weltero.tpc.tp4.model.Marshaller;
import com.weltero.tpc.tp4.model.MarshallerUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ResourceMarshaller implements Marshaller<Resource>
{

    @Override
    public void marshall(DataOutputStream dos, Resource t) throws IOException
    {
        if (t == null)
        {
            dos.writeInt(-1);
        }
        else
        {
            dos.writeInt(0);
            dos.writeInt(t.refresh);
            MarshallerUtils.writeString(dos, t.name);
            MarshallerUtils.writeString(dos, t.type);
            MarshallerUtils.writeString(dos, t.protocol);
            MarshallerUtils.writeString(dos, t.host);
            MarshallerUtils.writeString(dos, t.path);
            MarshallerUtils.writeString(dos, t.file);
            MarshallerUtils.writeString(dos, t.user);
            MarshallerUtils.writeString(dos, t.password);
        }
    }

    @Override
    public Resource unmarshall(DataInputStream dis) throws IOException
    {
        // Only -1 means null; any other leading value, not just 0, is read as a present resource.
        final boolean isNull = dis.readInt() == -1;
        final Resource resource = isNull ? null : new Resource();
        if (resource != null)
        {
            resource.refresh = dis.readInt();
            resource.name = MarshallerUtils.readString(dis);
            resource.type = MarshallerUtils.readString(dis);
            resource.protocol = MarshallerUtils.readString(dis);
            resource.host = MarshallerUtils.readString(dis);
            resource.path = MarshallerUtils.readString(dis);
            resource.file = MarshallerUtils.readString(dis);
            resource.user = MarshallerUtils.readString(dis);
            resource.password = MarshallerUtils.readString(dis);
        }

        return resource;
    }
}
